package com.dallalor.zenratia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.dallalor.zenratia.ui.LaunchTest;
import com.dallalor.zenratia.ui.main.MainGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does, from the launcher, against the local server, and walks a new
 * user's first launch to the main screen, printing each screen's title and visible texts and saving
 * a screenshot of it under target/screens. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    private int shot;

    @Test
    public void start() {
        System.out.println("local server: " + server.getBaseUrl());
        LaunchTest.firstLaunch(this, this::show);
    }

    private void show(Activity screen) {
        if (screen instanceof MainGroupActivity) {
            // The home tab fills a moment after the main screen opens: shown once its shortcuts and banners are there.
            waitFor(() -> {
                RecyclerView shortcuts = screen.findViewById(R.id.rv_home_nav);
                BGABanner banner = screen.findViewById(R.id.banner);
                return shortcuts != null && shortcuts.getChildCount() > 0 && banner.getItemCount() > 0;
            });
        }
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) collect(d.getWindow().getDecorView(), texts);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\": " + texts);
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File file = new File(dir, (++shot) + "-" + screen.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot " + file);
        } catch (Exception e) {
            System.out.println("   no screenshot: " + e);
        }
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
