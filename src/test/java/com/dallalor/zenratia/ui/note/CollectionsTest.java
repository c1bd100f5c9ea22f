/*
 * Tests the favourites list, the wrong-question book and notes, driving real screens against the
 * test server's Store. Each test first calls signIn and then practise, in that order: signIn runs
 * a first launch that saves a province and course in SharePreferencesUtil and logs in, and
 * practise reads those values and needs the session to submit answers and favourite through the
 * view models. open then goes from a Me button through the course list to the target screen, rows
 * finds the list that is showing, and question waits for the first question page. Every assertion
 * reads either screen text or the server's Store.
 */
package com.dallalor.zenratia.ui.note;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallalor.zenratia.AppTest;
import com.dallalor.zenratia.R;
import com.dallalor.zenratia.bean.AnswerBean;
import com.dallalor.zenratia.bean.DataBean;
import com.dallalor.zenratia.bean.ExerciseListInfo;
import com.dallalor.zenratia.bean.ReqEditNoteBean;
import com.dallalor.zenratia.bean.ReqSubmitAnswerBean;
import com.dallalor.zenratia.server.Store;
import com.dallalor.zenratia.ui.FragmentContainerActivity;
import com.dallalor.zenratia.ui.LaunchTest;
import com.dallalor.zenratia.ui.collect.CollectGroupActivity;
import com.dallalor.zenratia.ui.entrance.CourseListSelectActivity;
import com.dallalor.zenratia.ui.login.LoginActivity;
import com.dallalor.zenratia.ui.main.MainGroupActivity;
import com.dallalor.zenratia.ui.paper.PaperFragment;
import com.dallalor.zenratia.ui.papergroup.PaperGroupActivity;
import com.dallalor.zenratia.ui.wrongex.WrongExGroupActivity;
import com.dallalor.zenratia.util.JsonParse;
import com.dallalor.zenratia.util.SharePreferencesUtil;
import com.dallalor.zenratia.viewmodel.PaperExViewModel;
import com.dallalor.zenratia.viewmodel.PaperViewModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** Favourites, wrong-question book and notes, opened from the Me tab on questions of a real practice. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest extends AppTest {

    /** A new user's first launch, the Me screen (title-bar head), and the SMS-code sign-in its 收藏 button asks for. */
    private Activity signIn() {
        // The callback does nothing on any launch screen, so the first launch keeps every default
        // choice.
        MainGroupActivity main = LaunchTest.firstLaunch(this, screen -> { });
        FragmentContainerActivity me = openMe(main);
        // The user is still logged out here, so tapping 收藏 starts LoginActivity rather than the
        // favourites list.
        me.findViewById(R.id.tv_collect).performClick();

        LoginActivity login = next(LoginActivity.class);
        String phone;
        // The lock keeps the size read consistent with the server, which uses the same Store. The
        // phone is 137 plus the user count padded to eight digits, so with 5 users it is
        // "13700000005"; each sign-in that adds a user gets a new number.
        synchronized (server.getStore()) {
            phone = String.format("137%08d", server.getStore().users.size());
        }
        smsLogIn(login, phone);
        // The Me screen is returned, not the login screen, because the tests open their lists from
        // its buttons.
        return me;
    }

    /** A true/false drill as the paper screen runs it: its first question answered wrong and favourited. Returns the card. */
    private ExerciseListInfo practise() {
        // Both values were saved during the first launch; an empty string comes back if either is
        // missing.
        String province = SharePreferencesUtil.getString("location_id", ""), course = SharePreferencesUtil.getString("course_id", "");
        PaperViewModel paper = new PaperViewModel();
        AtomicReference<ExerciseListInfo> set = new AtomicReference<>();
        AtomicReference<HashMap<String, AnswerBean>> graded = new AtomicReference<>();
        // observeForever is needed because the test has no lifecycle owner; the AtomicReferences
        // hold the latest emission so that waitFor can poll them.
        paper.getExerciseListInfoLiveData().observeForever(set::set);
        paper.getSubmitAnswerLiveData().observeForever(graded::set);
        paper.getTypeExercise(province, course, "3", null);
        waitFor(() -> set.get() != null);

        // Only the first question of the set is answered, favourited and checked by the tests.
        String qid = set.get().questions.get(0).questionID;
        ReqSubmitAnswerBean req = new ReqSubmitAnswerBean();
        req.cardID = set.get().cardID;
        req.card = new HashMap<>();
        AnswerBean answer = new AnswerBean();
        // The answer is always the opposite of the reference: a reference of "1" gets "0",
        // anything else gets "1". The question is therefore graded wrong and lands in the
        // wrong-question book.
        answer.answer = new ArrayList<>(Collections.singletonList("1".equals(set.get().questions.get(0).reference.get(0)) ? "0" : "1"));
        req.card.put(qid, answer);
        paper.submitExercise(req);
        // Grading must finish before the favourite is sent, so both the wrong answer and the
        // favourite exist when a list is opened.
        waitFor(() -> graded.get() != null);

        PaperExViewModel ex = new PaperExViewModel();
        AtomicReference<String> collected = new AtomicReference<>();
        ex.getAddCollectExLiveData().observeForever(collected::set);
        ex.collectExercise(true, req.cardID, qid);
        waitFor(() -> collected.get() != null);
        // The card is returned so tests can compare question IDs and the reference with what the
        // screens show.
        return set.get();
    }

    /** A note on the card's first question, saved the way the note editor saves it. */
    private void annotate(ExerciseListInfo card, String text) {
        // The note is tied to the same card and first question that practise answered and
        // favourited.
        ReqEditNoteBean note = new ReqEditNoteBean();
        note.cardID = card.cardID;
        note.questionID = card.questions.get(0).questionID;
        note.content = text;
        PaperExViewModel ex = new PaperExViewModel();
        AtomicReference<Object> saved = new AtomicReference<>();
        ex.getEditNoteLiveData().observeForever(saved::set);
        ex.editPaperNote(true, note);
        // Any emission counts as saved; the value itself is not checked.
        waitFor(() -> saved.get() != null);
    }

    /** The Me screen's button, then the course the user chose at launch in the course list. */
    private <T extends Activity> T open(Activity me, int button, Class<T> type) {
        // Every Me button used here opens the course list first, and the target screen only starts
        // after a course is picked.
        me.findViewById(button).performClick();
        CourseListSelectActivity courses = next(CourseListSelectActivity.class);
        RecyclerView list = courses.findViewById(R.id.recycler_view);
        // Rows exist only once the adapter has bound data from the network.
        waitFor(() -> list.getChildCount() > 0);
        String chosen = SharePreferencesUtil.getString("course_id", "");
        // The saved "areaCourse" JSON maps course ids to names. The row whose text matches the
        // name of the chosen course_id is clicked, and only rows already laid out as children are
        // searched.
        for (DataBean course : JsonParse.jsonString2List(SharePreferencesUtil.getString("areaCourse", ""), DataBean.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tv_course);
                if (course.id.equals(chosen) && course.name.equals(name.getText().toString())) list.getChildAt(i).performClick();
            }
        }
        return next(type);
    }

    /**
     * Screens with a pager hold several fragments, each with its own recycler_view; the first one
     * that is shown is returned, and an AssertionError is thrown when none is.
     */
    private static RecyclerView rows(FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            View v = f.getView() == null ? null : f.getView().findViewById(R.id.recycler_view);
            if (v != null && v.isShown()) return (RecyclerView) v;
        }
        throw new AssertionError("no list");
    }

    private static PaperFragment question(PaperGroupActivity paper) {
        // The fragment array, its first entry and that entry's view all appear later than the
        // activity, so all three are awaited.
        waitFor(() -> paper.getFragmentArr() != null && paper.getFragmentArr()[0] != null && paper.getFragmentArr()[0].getView() != null);
        return paper.getFragmentArr()[0];
    }

    @Test
    public void favouriteOpensForReviewAndLeavesTheListWhenRemoved() {
        Activity me = signIn();
        ExerciseListInfo card = practise();
        CollectGroupActivity collects = open(me, R.id.tv_collect, CollectGroupActivity.class);
        RecyclerView list = rows(collects);
        // Exactly one row is expected, because practise favourites a single question.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("1道题", ((TextView) list.getChildAt(0).findViewById(R.id.tv_number)).getText().toString());

        list.getChildAt(0).performClick();
        PaperGroupActivity review = next(PaperGroupActivity.class);
        PaperFragment q = question(review);
        assertEquals(card.questions.get(0).questionID, q.getCurPaperQuestion().questionID);
        TextView star = review.findViewById(R.id.tv_collect);
        // Review mode marks the question as already favourited.
        assertEquals("已收藏", star.getText().toString());

        // Tapping the star removes the favourite; the list on the still-open favourites screen
        // then refreshes down to no rows.
        star.performClick();
        waitFor(() -> list.getChildCount() == 0);
    }

    @Test
    public void wrongQuestionOpensWithTheAnswerGiven() {
        Activity me = signIn();
        ExerciseListInfo card = practise();
        WrongExGroupActivity wrong = open(me, R.id.tv_err_exercise, WrongExGroupActivity.class);
        RecyclerView list = rows(wrong);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("1道题", ((TextView) list.getChildAt(0).findViewById(R.id.tv_number)).getText().toString());

        list.getChildAt(0).performClick();
        PaperFragment q = question(next(PaperGroupActivity.class));
        assertEquals(card.questions.get(0).questionID, q.getCurPaperQuestion().questionID);
        // The answer sent was "0" when the reference is "1", and it is shown as 错误; otherwise "1"
        // was sent and it is shown as 正确.
        String given = "1".equals(card.questions.get(0).reference.get(0)) ? "错误" : "正确";
        assertEquals("我的答案:" + given, ((TextView) q.getView().findViewById(R.id.tv_objective_my_answer)).getText().toString());
        // The correct option follows the reference: "1" picks tv_option_correct, anything else
        // tv_option_error. Its text is expected in opaque white.
        int right = "1".equals(card.questions.get(0).reference.get(0)) ? R.id.tv_option_correct : R.id.tv_option_error;
        assertEquals(0xFFFFFFFF, ((TextView) q.getView().findViewById(right)).getCurrentTextColor());
    }

    @Test
    public void noteOpensWithTheQuestion() {
        Activity me = signIn();
        ExerciseListInfo card = practise();
        // The note is saved before the notes list is opened, so the list has a row to load.
        annotate(card, "判断题看清题干");
        NoteGroupActivity notes = open(me, R.id.tv_note, NoteGroupActivity.class);
        RecyclerView list = rows(notes);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("判断题看清题干", ((TextView) list.getChildAt(0).findViewById(R.id.tv_note)).getText().toString());

        list.getChildAt(0).performClick();
        PaperFragment q = question(next(PaperGroupActivity.class));
        assertEquals(card.questions.get(0).questionID, q.getCurPaperQuestion().questionID);
        assertEquals("判断题看清题干", ((TextView) q.getView().findViewById(R.id.tv_note)).getText().toString());
    }

    @Test
    public void noteWrittenOnThePaperScreenWithAPicture() throws Exception {
        Activity me = signIn();
        practise();
        RecyclerView list = rows(open(me, R.id.tv_collect, CollectGroupActivity.class));
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        PaperFragment q = question(next(PaperGroupActivity.class));
        // Tapping the note area of the question page opens the note editor.
        q.getView().findViewById(R.id.ll_note).performClick();

        NoteEditActivity edit = next(NoteEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_input)).setText("借贷必相等");
        edit.findViewById(R.id.iv_picture).performClick();
        LaunchTest.answerPermissions(edit, PackageManager.PERMISSION_GRANTED);
        // The picker result must point at a real file, so the PNG bytes are written into the app's
        // files directory first.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.png");
        byte[] png = Base64.getDecoder().decode(PNG);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getAbsolutePath());
        media.setRealPath(picture.getAbsolutePath());
        media.setMimeType("image/png");
        // The gallery was started for a result, so its intent is taken back to deliver the chosen
        // media.
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        edit.findViewById(R.id.tv_right).performClick();
        // A save tap while a picture is still uploading only shows this toast and does not finish
        // the editor.
        assertEquals("正在上传图片...", ShadowToast.getTextOfLatestToast());
        // Done means the uploading flag is off and the first picture has received a URL.
        waitFor(() -> !edit.getUploading() && edit.getImageDatas().get(0).getImgUrl() != null);

        // An hour later the upload credentials have expired: a second picture fails to upload and is left out of the note.
        File later = new File(picture.getParentFile(), "later.png");
        // Arrays.copyOf pads with one zero byte, so the second file's content differs from the
        // first one.
        Files.write(later.toPath(), Arrays.copyOf(png, png.length + 1));
        LocalMedia second = new LocalMedia();
        second.setPath(later.getAbsolutePath());
        second.setRealPath(later.getAbsolutePath());
        Thread.sleep(800); // the picker opens again only after 800 ms (wall clock)
        edit.findViewById(R.id.iv_picture).performClick();
        LaunchTest.answerPermissions(edit, PackageManager.PERMISSION_GRANTED);
        gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The offset clock moves the Store's time one hour ahead for the second upload only.
        server.getStore().setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofHours(1)));
        try {
            // The result again includes the first picture, which already has a URL, plus the new
            // one; the editor lists both before uploading.
            shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media, second))));
            assertEquals(2, edit.getImageDatas().size());
            waitFor(() -> !edit.getUploading());
            edit.findViewById(R.id.tv_right).performClick();
            waitFor(edit::isFinishing);
        } finally {
            server.getStore().setClock(Clock.systemDefaultZone());
        }
        // Only the picture uploaded before the clock moved is saved with the note.
        assertEquals(1, q.getCurPaperQuestion().note.img.size());

        assertEquals("借贷必相等", ((TextView) q.getView().findViewById(R.id.tv_note)).getText().toString());
        Store.Note note = server.getStore().notes.get(q.getCurPaperQuestion().note.noteID);
        assertEquals("借贷必相等", note.content);
        String url = note.img.get(0);
        // The storage key is the part of the URL after "/oss/", five characters, so ".../oss/abc"
        // gives "abc". The stored bytes must equal the first picture.
        assertArrayEquals(png, server.getStore().uploaded(url.substring(url.indexOf("/oss/") + 5)));
    }

    @Test
    public void stationCountOpensThatStationsFavourites() {
        Activity me = signIn();
        practise();
        CollectGroupActivity collects = open(me, R.id.tv_collect, CollectGroupActivity.class);
        ((ViewPager) collects.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        TextView type = collects.findViewById(R.id.tv_ex_type);
        // practise favourited through a type exercise, so the type count becomes 1 and the random
        // count stays 0.
        waitFor(() -> "题型练习 (1)".equals(type.getText().toString()));
        assertEquals("随机练习 (0)", ((TextView) collects.findViewById(R.id.tv_ex_random)).getText().toString());

        type.performClick();
        FragmentContainerActivity station = next(FragmentContainerActivity.class);
        RecyclerView list = rows(station);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("1道题", ((TextView) list.getChildAt(0).findViewById(R.id.tv_number)).getText().toString());
    }

    /**
     * The Base64 bytes of the picture that is written to disk and uploaded with the note.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
}
