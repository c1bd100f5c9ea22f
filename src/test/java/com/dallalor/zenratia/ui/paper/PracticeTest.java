/*
 * Drives the practice screens in Robolectric against the test server, then checks both the views
 * and the records in the server's Store. Each test starts with home(), which runs the first launch
 * and a password login. It then reaches a PaperGroupActivity through nav, typeDrill or mockPaper,
 * and opened() returns that screen. Helpers such as page, choose, goTo, card and handIn act on the
 * pager's current question, and serverCard reads the card the server holds for that screen. Every
 * step waits for its view or server record before the next step uses it, because loading and
 * submitting finish asynchronously.
 */
package com.dallalor.zenratia.ui.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallalor.core.data.EventEntity;
import com.dallalor.zenratia.AppTest;
import com.dallalor.zenratia.HlsApp;
import com.dallalor.zenratia.R;
import com.dallalor.zenratia.bean.PaperQuestionItemBean;
import com.dallalor.zenratia.bean.UserInfoBean;
import com.dallalor.zenratia.server.Store;
import com.dallalor.zenratia.ui.LaunchTest;
import com.dallalor.zenratia.ui.catalog.MockListActivity;
import com.dallalor.zenratia.ui.collect.CollectGroupActivity;
import com.dallalor.zenratia.ui.entrance.PaperTypeEntranceActivity;
import com.dallalor.zenratia.ui.feedback.PaperFeedBackActivity;
import com.dallalor.zenratia.ui.knowledge.KnowledgeListActivity;
import com.dallalor.zenratia.ui.main.MainGroupActivity;
import com.dallalor.zenratia.ui.note.NoteGroupActivity;
import com.dallalor.zenratia.ui.papergroup.PaperGroupActivity;
import com.dallalor.zenratia.ui.report.ExamReportActivity;
import com.dallalor.zenratia.ui.report.PracticeReportActivity;
import com.dallalor.zenratia.ui.web.WebActivity;
import com.dallalor.zenratia.ui.wrongex.WrongExGroupActivity;
import com.dallalor.zenratia.viewmodel.UserViewModel;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import cn.bingoogolapple.bgabanner.BGABanner;

/** Practice: the home tab, the entrances, answering, the answer card, reports, favourites and error reports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class PracticeTest extends AppTest {

    /**
     * USER is expected to meet the member-only limits (a toast, a trial-ended page), while MEMBER
     * is used wherever a member-only paper must open.
     */
    private static final String USER = "13800000000", MEMBER = "13900000001";

    /** A user's first launch to the home tab, then a password login as the login screen does it. */
    private MainGroupActivity home(String phone) {
        // The launch callback does nothing; the login waits until the home shortcut list exists,
        // so the home tab is built before the account changes.
        MainGroupActivity main = LaunchTest.firstLaunch(this, screen -> { });
        waitFor(() -> main.findViewById(R.id.rv_home_nav) != null);
        // The login runs through the view model with observeForever, since there is no lifecycle
        // owner here; the AtomicReference carries the observed user out of the lambda.
        UserViewModel vm = new UserViewModel();
        AtomicReference<UserInfoBean> user = new AtomicReference<>();
        vm.getLoginLiveData().observeForever(user::set);
        vm.mobilePwdLogin(phone, "123456");
        waitFor(() -> user.get() != null);
        // Handing the user to the app here stands in for what the login screen does after a
        // successful login.
        HlsApp.instance.loginSuccess(user.get());
        return main;
    }

    /**
     * getChildAt counts attached child views, so `position` matches an adapter position only while
     * the list shows its first rows; the wait covers a list that has not laid out yet.
     */
    private static View item(RecyclerView list, int position) {
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /**
     * Shortcut indexes as the banner test checks them: 0 random practice, 1 knowledge list, 2 and
     * 3 mock lists, 4 question-type entrance, 5 notes, 6 wrong questions, 7 favourites.
     */
    private static void nav(MainGroupActivity main, int position) {
        item(main.findViewById(R.id.rv_home_nav), position).performClick();
    }

    /** The practice screen the app opened, once its questions are shown (or its load ended in a page over them). */
    private PaperGroupActivity opened() {
        PaperGroupActivity paper = next(PaperGroupActivity.class);
        ViewPager pager = paper.findViewById(R.id.view_pager);
        View failed = paper.findViewById(com.dallalor.core.R.id.ll_load_page_empty_error);
        // Either outcome ends the wait, so a caller that needs questions must not assume the
        // adapter is set; the failed-load test relies on the error case.
        waitFor(() -> pager.getAdapter() != null || failed.isShown());
        return paper;
    }

    /** Question-type practice from the home shortcut. */
    private PaperGroupActivity typeDrill(MainGroupActivity main, int button) {
        nav(main, 4);
        // `button` is the entrance view for one question type, for example R.id.tv_judge or
        // R.id.tv_multi_check.
        next(PaperTypeEntranceActivity.class).findViewById(button).performClick();
        return opened();
    }

    /** The first mock paper from the home shortcut. */
    private PaperGroupActivity mockPaper(MainGroupActivity main) {
        nav(main, 2);
        // With MEMBER the first row opens a paper; shortcut 3 is used elsewhere to show that it
        // refuses USER.
        item(next(MockListActivity.class).findViewById(R.id.recycler_view), 0).performClick();
        return opened();
    }

    private static PaperFragment page(PaperGroupActivity paper) {
        ViewPager pager = paper.findViewById(R.id.view_pager);
        // The fragment array is filled as the pager creates its pages, so the slot for the current
        // item can still be null or have no view yet.
        PaperFragment[] pages = paper.getFragmentArr();
        waitFor(() -> pages[pager.getCurrentItem()] != null && pages[pager.getCurrentItem()].getView() != null);
        return pages[pager.getCurrentItem()];
    }

    /** Taps an option of the current single or multiple choice question: the right one, or a wrong one. */
    private static void choose(PaperGroupActivity paper, boolean right) {
        PaperFragment page = page(paper);
        List<String> reference = page.getCurPaperQuestion().reference;
        // reference holds option indexes as strings. For a right answer the first one is tapped;
        // for a wrong one, option 1 is tapped if "0" is right, else option 0. Example: reference
        // ["2"] taps 2 for right and 0 for wrong.
        int option = right ? Integer.parseInt(reference.get(0)) : reference.contains("0") ? 1 : 0;
        item(page.getView().findViewById(R.id.rv_answer_option), option).performClick();
    }

    /** Lets the page turn that follows an answer happen, then jumps to the first plain question of this type. */
    private static void goTo(PaperGroupActivity paper, int type) {
        // Letting 200 ms of main-looper time pass runs the page turn posted after the last answer,
        // so it cannot move the pager after the jump below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        List<PaperQuestionItemBean> questions = paper.getMPaperArrList();
        for (int i = 0; i < questions.size(); i++) {
            // Type codes as the tests use them: 1 single choice, 2 multiple choice, 3 judge, 4
            // subjective; questions with a topic are skipped.
            if (questions.get(i).type == type && questions.get(i).topic == null) {
                paper.clickPosition(i);
                return;
            }
        }
        // Reached when the loaded round has no plain question of that type.
        throw new AssertionError("no question of type " + type);
    }

    private static void waitForPage(PaperGroupActivity paper, int position) {
        ViewPager pager = paper.findViewById(R.id.view_pager);
        waitFor(() -> pager.getCurrentItem() == position);
    }

    private static AnswerCardFragment card(PaperGroupActivity paper) {
        // The card fragment exists only after the answer-card button is tapped, so the wait covers
        // both the fragment and its view.
        paper.findViewById(R.id.tv_answer_card).performClick();
        waitFor(() -> paper.getCardFragment() != null && paper.getCardFragment().getView() != null);
        return paper.getCardFragment();
    }

    /** Hand in from the answer card and confirm. */
    private static void handIn(PaperGroupActivity paper) {
        card(paper).getView().findViewById(R.id.tv_submit_answer).performClick();
        // The confirmation dialog is expected to be the latest one shown; its confirm button
        // triggers the hand-in that finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_right).performClick();
        waitFor(paper::isFinishing);
    }

    /** One right answer, then hand in: the exam report once its result has arrived. */
    private ExamReportActivity examReport(PaperGroupActivity paper) {
        choose(paper, true);
        // Waiting until the server holds the answer keeps the hand-in from racing the answer
        // submission, so the report counts one right answer.
        waitFor(() -> serverCard(paper).answers.size() == 1);
        handIn(paper);
        ExamReportActivity exam = next(ExamReportActivity.class);
        // The report screen opens before its result has loaded, so callers read its figures only
        // after this wait.
        waitFor(() -> exam.getAnswerResultBean() != null);
        return exam;
    }

    private static Store.Card serverCard(PaperGroupActivity paper) {
        // The card is looked up by the screen's card ID, so it exists only once the server has
        // started that round.
        return server.getStore().cards.get(paper.getCardID());
    }

    @Test
    public void homeTabShowsBannersShortcutsAndStudyRecords() {
        MainGroupActivity main = home(USER);
        BGABanner banner = main.findViewById(R.id.banner);
        // The banner fills asynchronously; two items are expected from the test server, and the
        // first opens a web page.
        waitFor(() -> banner.getItemCount() == 2);
        banner.getItemView(0).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Each entry is the screen expected from the shortcut at the same index; indexes 2 and 3
        // both open the mock list.
        List<Class<?>> screens = Arrays.asList(PaperGroupActivity.class, KnowledgeListActivity.class, MockListActivity.class,
                MockListActivity.class, PaperTypeEntranceActivity.class, NoteGroupActivity.class, WrongExGroupActivity.class,
                CollectGroupActivity.class);
        for (int i = 0; i < screens.size(); i++) {
            nav(main, i);
            assertEquals(screens.get(i).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        nav(main, 4);
        next(PaperTypeEntranceActivity.class).findViewById(R.id.tv_judge).performClick();
        Intent practice = shadowOf(main).getNextStartedActivity();
        // The judge drill is built by hand from the captured intent so its lifecycle can be ended
        // below; one judge answer gives the home tab a study record.
        ActivityController<PaperGroupActivity> screen = Robolectric.buildActivity(PaperGroupActivity.class, practice).setup();
        PaperGroupActivity paper = screen.get();
        try {
            waitFor(() -> paper.getFragmentArr() != null);
            page(paper).getView().findViewById(R.id.tv_option_correct).performClick();
            waitFor(() -> serverCard(paper).answers.size() == 1);
        } finally {
            // Pause, stop and destroy run in finally, so the screen is closed even when a wait
            // fails.
            screen.pause().stop().destroy();
        }

        RecyclerView days = main.findViewById(R.id.recycler_view);
        RecyclerView records = item(days, 0).findViewById(R.id.recycler_flow);
        // The record appears only after the home list refreshes, so the wait checks both that a
        // row exists and that its type title matches the drill's.
        waitFor(() -> records.getChildCount() > 0 && "判断题训练".equals(text(records.getChildAt(0), R.id.tv_type)));
        records.getChildAt(0).performClick();
        // Tapping the record reopens the same drill, and its title matches the one the record
        // showed.
        PaperGroupActivity resumed = opened();
        assertEquals("判断题训练", text(resumed, R.id.tv_act_title));
    }

    @Test
    public void entrancesOpenTheirPractice() {
        MainGroupActivity main = home(USER);
        PaperGroupActivity multi = typeDrill(main, R.id.tv_multi_check);
        assertEquals("多选题训练", text(multi, R.id.tv_act_title));
        // Every question of the multiple-choice drill must have type 2.
        for (PaperQuestionItemBean q : multi.getMPaperArrList()) assertEquals(2, q.type);

        nav(main, 1);
        KnowledgeListActivity tree = next(KnowledgeListActivity.class);
        RecyclerView groups = tree.findViewById(R.id.recycler_view);
        // The second group is expanded first, because its sub-list is empty until then.
        item(groups, 1).findViewById(R.id.iv_list_expand).performClick();
        // For USER the second sub-item of that group is past the trial and opens the practice
        // screen on its error page with the membership message.
        item(item(groups, 1).findViewById(R.id.recycler_sub), 1).findViewById(R.id.iv_sub_edit).performClick();
        PaperGroupActivity vip = opened();
        assertEquals("试做题已结束，请开通会员再体验", text(vip, com.dallalor.core.R.id.tv_empty_error));
        item(item(groups, 1).findViewById(R.id.recycler_sub), 0).findViewById(R.id.iv_sub_edit).performClick();
        PaperGroupActivity knowledge = opened();
        assertEquals("会计信息质量", text(knowledge, R.id.tv_act_title));
        // The first sub-item opens a knowledge practice, and the server card stores knowledge ID
        // 1021.
        assertEquals("1021", server.getStore().cards.get(knowledge.getCardID()).knowledge);

        nav(main, 3);
        item(next(MockListActivity.class).findViewById(R.id.recycler_view), 0).performClick();
        // For USER the first row behind shortcut 3 does not open a paper but shows the membership
        // toast.
        assertEquals("请先开通会员", ShadowToast.getTextOfLatestToast());

        PaperGroupActivity mock = mockPaper(main);
        assertEquals("模考训练", text(mock, R.id.tv_act_title));
        assertEquals("501", serverCard(mock).paperStoreID);

        nav(main, 0);
        PaperGroupActivity random = opened();
        assertEquals("随机刷题", text(random, R.id.tv_act_title));
        // The random shortcut creates a card whose station is "random".
        assertEquals("random", serverCard(random).station);
    }

    @Test
    public void answeringSubmitsEveryQuestionType() throws Exception {
        MainGroupActivity main = home(USER);
        nav(main, 0);
        PaperGroupActivity paper = opened();
        Store.Card card = serverCard(paper);

        // Single, multiple and judge questions are answered right here, so all three answers on
        // the card must carry result 1.
        goTo(paper, 1);
        choose(paper, true);
        goTo(paper, 2);
        PaperFragment multi = page(paper);
        // A multiple-choice answer is built by tapping every right option and is sent only by the
        // submit button below.
        for (String option : multi.getCurPaperQuestion().reference) {
            item(multi.getView().findViewById(R.id.rv_answer_option), Integer.parseInt(option)).performClick();
        }
        multi.getView().findViewById(R.id.tv_options_submit).performClick();
        goTo(paper, 3);
        PaperFragment judge = page(paper);
        // A judge reference containing "1" means the correct button is the right one; otherwise
        // the error button is.
        judge.getView().findViewById(judge.getCurPaperQuestion().reference.contains("1") ? R.id.tv_option_correct : R.id.tv_option_error).performClick();
        waitFor(() -> card.answers.size() == 3);
        for (Store.Answer a : card.answers.values()) assertEquals(Integer.valueOf(1), a.result);

        goTo(paper, 4);
        PaperFragment subjective = page(paper);
        // The picture upload needs the OSS settings the screen loads, so the image is picked only
        // after they have arrived.
        waitFor(() -> paper.getAliOssBean() != null);
        ((EditText) subjective.getView().findViewById(R.id.et_input)).setText("监督");
        subjective.getView().findViewById(R.id.iv_picture).performClick();
        // Granting the permission lets the screen start the gallery; the started intent is then
        // answered as if a picture was chosen.
        LaunchTest.answerPermissions(paper, PackageManager.PERMISSION_GRANTED);
        Intent gallery = shadowOf(paper).getNextStartedActivityForResult().intent;
        File png = new File(paper.getCacheDir(), "answer.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 40×30 PNG in the cache directory gives the uploader a file to read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(png.getAbsolutePath());
        media.setRealPath(png.getAbsolutePath());
        // PictureSelector.putIntentResult packs the chosen media the way the gallery would return
        // it.
        shadowOf(paper).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media))));
        // The answer must not be sent while the upload runs, since the image URL is only set once
        // it ends.
        waitFor(() -> !subjective.getUploading() && subjective.getImageDatas().get(0).getImgUrl() != null);
        subjective.getView().findViewById(R.id.tv_option_understand).performClick();
        String qid = subjective.getCurPaperQuestion().questionID;
        waitFor(() -> card.answers.containsKey(qid));
        Store.Answer answer = card.answers.get(qid);
        assertEquals(Arrays.asList("监督"), answer.answer);
        assertEquals(Integer.valueOf(1), answer.result);
        // The stored image URL carries its storage key after "/oss/", which is five characters
        // long, so the key starts five characters past that index.
        String key = answer.img.get(0).substring(answer.img.get(0).indexOf("/oss/") + 5);
        assertNotNull(server.getStore().uploaded(key));
    }

    @Test
    public void roundSizeIsSavedForTheUser() {
        nav(home(USER), 0);
        PaperGroupActivity paper = opened();
        paper.findViewById(R.id.tv_setting).performClick();
        // The dialog lists round sizes; index 1 is expected to save 20 questions per load on the
        // server's user record.
        RecyclerView counts = ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog_item);
        item(counts, 1).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, server.getStore().users.get(serverCard(paper).userID).loadNum);
        paper.findViewById(R.id.tv_setting).performClick();
        RecyclerView again = ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog_item);
        // Reopening the dialog shows the check mark on the saved size, so the setting is read back
        // rather than kept only in the view.
        assertEquals(View.VISIBLE, item(again, 1).findViewById(R.id.iv_check).getVisibility());
    }

    @Test
    public void timeSpentIsAddedToTheCard() throws Exception {
        nav(home(USER), 0);
        PaperGroupActivity paper = opened();
        // Real time passes, so the time the screen reports when it is resumed can be above zero.
        Thread.sleep(1000);
        resume(paper);
        waitFor(() -> serverCard(paper).useTime > 0);
    }

    @Test
    public void answerCardShowsProgressJumpsAndHandsIn() {
        MainGroupActivity main = home(MEMBER);
        nav(main, 3);
        item(next(MockListActivity.class).findViewById(R.id.recycler_view), 0).performClick();
        PaperGroupActivity paper = opened();
        // MEMBER's first row behind shortcut 3 opens a paper under this title instead of the
        // membership toast.
        assertEquals("真题训练", text(paper, R.id.tv_act_title));
        choose(paper, true);
        waitForPage(paper, 1);
        AnswerCardFragment card = card(paper);
        List<PaperQuestionItemBean> questions = paper.getMPaperArrList();
        // Done counts the questions holding a card answer, and at least the one just given must be
        // among them; not done is the rest of the list.
        long done = questions.stream().filter(q -> q.cardAnswer != null).count();
        assertTrue(done >= 1);
        waitFor(() -> text(card.getView(), R.id.tv_doing_done).equals("已做(" + done + ")"));
        assertEquals("未做(" + (questions.size() - done) + ")", text(card.getView(), R.id.tv_doing_not_done));

        // Tapping the last cell jumps the pager to the last question.
        item(card.getView().findViewById(R.id.recycler_view), questions.size() - 1).performClick();
        waitForPage(paper, questions.size() - 1);

        handIn(paper);
        // Handing in sets the card's complete time on the server and opens the exam report for the
        // same card.
        assertTrue(serverCard(paper).completeTime > 0);
        assertEquals(paper.getCardID(), next(ExamReportActivity.class).getCardID());
    }

    @Test
    public void reportsShowResultsAndOpenTheAnalysis() {
        MainGroupActivity main = home(MEMBER);
        PaperGroupActivity drill = typeDrill(main, R.id.tv_single_check);
        choose(drill, true);
        waitFor(() -> serverCard(drill).answers.size() == 1);
        handIn(drill);
        PracticeReportActivity practice = next(PracticeReportActivity.class);
        waitFor(() -> practice.getAnswerResultBean() != null);
        CircleProgressBar ring = practice.findViewById(R.id.progress_circular);
        // The ring's maximum is the drill's question count, and its progress is the one right
        // answer.
        assertEquals(drill.getMPaperArrList().size(), ring.getMax());
        assertEquals(1, ring.getProgress());
        assertEquals("正确(1)", text(practice, R.id.tv_correct_count));
        practice.findViewById(R.id.tv_all_analysis).performClick();
        PaperGroupActivity analysis = opened();
        View first = page(analysis).getView();
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_answer_container).getVisibility());
        // With the first question answered right, the "my answer" line equals the standard answer
        // with only its label changed.
        assertEquals(text(first, R.id.tv_objective_stand_answer).replace("正确答案", "我的答案"), text(first, R.id.tv_objective_my_answer));

        PaperGroupActivity paper = mockPaper(main);
        ExamReportActivity exam = examReport(paper);
        // One right answer on the mock paper scores 2 out of a total of 28, and this user ranks
        // first with a masked name.
        assertEquals("2", text(exam, R.id.tv_score));
        assertEquals("总分28", text(exam, R.id.tv_score_total));
        assertEquals("2", text(exam, R.id.tv_my_score));
        View top = item(exam.findViewById(R.id.rv_rank), 0);
        assertEquals("第1名", text(top, R.id.tv_rank));
        assertTrue(text(top, R.id.tv_name).contains("****"));

        nav(main, 2);
        View row = item(next(MockListActivity.class).findViewById(R.id.recycler_view), 0);
        // The mock list row offers the report of the card just handed in.
        row.findViewById(R.id.tv_show_report).performClick();
        assertEquals(paper.getCardID(), next(ExamReportActivity.class).getCardID());
    }

    /**
     * Collects the key of each EventEntity posted on the default EventBus; the class and method
     * are public for EventBus registration.
     */
    public static class CollectEvents {
        final List<String> keys = new ArrayList<>();

        @Subscribe
        public void onEvent(EventEntity e) {
            keys.add(e.getKey());
        }
    }

    @Test
    public void favouriteAQuestion() {
        MainGroupActivity main = home(USER);
        PaperGroupActivity paper = typeDrill(main, R.id.tv_judge);
        String qid = paper.getMPaperArrList().get(0).questionID;
        CollectEvents events = new CollectEvents();
        // Registration is undone in finally so the subscriber does not outlive the test.
        EventBus.getDefault().register(events);
        try {
            paper.findViewById(R.id.tv_collect).performClick();
            waitFor(() -> "已收藏".equals(text(paper, R.id.tv_collect)));
            // A favourite is matched by question and by the card's user, and the second tap must
            // remove that same row.
            assertTrue(server.getStore().collects.stream().anyMatch(c -> c.questionID.equals(qid) && c.userID.equals(serverCard(paper).userID)));
            // Favouriting also posts an event with the key "exercise_collect".
            assertTrue(events.keys.contains("exercise_collect"));
            paper.findViewById(R.id.tv_collect).performClick();
            waitFor(() -> "收藏".equals(text(paper, R.id.tv_collect)));
            assertTrue(server.getStore().collects.stream().noneMatch(c -> c.questionID.equals(qid) && c.userID.equals(serverCard(paper).userID)));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void reportAQuestionError() {
        MainGroupActivity main = home(MEMBER);
        PaperGroupActivity paper = mockPaper(main);
        ExamReportActivity exam = examReport(paper);
        exam.findViewById(R.id.tv_all_analysis).performClick();
        PaperGroupActivity analysis = opened();
        PaperFragment first = page(analysis);
        first.getView().findViewById(R.id.ll_paper_feedback).performClick();

        PaperFeedBackActivity feedback = next(PaperFeedBackActivity.class);
        // Row 1 of the feedback list is the error type expected to be sent as "答案有误", together
        // with the typed text.
        item(feedback.findViewById(R.id.recycler_view), 1).performClick();
        ((EditText) feedback.findViewById(R.id.et_input)).setText("答案应为A");
        feedback.findViewById(R.id.tv_submit).performClick();
        waitFor(feedback::isFinishing);
        List<Map<String, Object>> sent = server.getStore().feedback;
        // The last stored entry is the one this submit sent; it must name the analysed question
        // and paper 501.
        Map<String, Object> last = sent.get(sent.size() - 1);
        assertEquals(first.getCurPaperQuestion().questionID, last.get("questionID"));
        assertEquals("501", last.get("paperID"));
        assertEquals(Arrays.asList("答案有误"), last.get("type"));
    }

    @Test
    public void failedQuestionLoadShowsTheErrorView() {
        MainGroupActivity main = home(MEMBER);
        PaperGroupActivity paper = mockPaper(main);
        ExamReportActivity exam = examReport(paper);
        Store.Card card = serverCard(paper);
        // Dropping the last question ID from the server card makes the analysis load fail, so the
        // screen shows its error page.
        Integer removed = card.questions.remove(card.questions.size() - 1);
        try {
            exam.findViewById(R.id.tv_all_analysis).performClick();
            PaperGroupActivity analysis = opened();
            assertEquals(View.VISIBLE, analysis.findViewById(com.dallalor.core.R.id.ll_load_page_empty_error).getVisibility());
            assertEquals(View.GONE, analysis.findViewById(com.dallalor.core.R.id.ll_load_page_loading).getVisibility());
        } finally {
            // Restored in finally, so the card is whole again even when an assertion fails.
            card.questions.add(removed);
        }
    }
}
