/*
 * Exercises the plan and statistics screens in Robolectric, driving most of them through the UI
 * and writing plans and practice rounds straight through the view models. signedIn() logs a fresh
 * account in from the statistics tab. savePlan() and practise() send the same requests those
 * screens would. at() moves the server store's clock to a given day, so that plans and rounds land
 * in an earlier month. Tests then open tabs with tab() and check the figures the server derived,
 * mostly 10 questions with 7 right. A local calendar provider records the reminder event that plan
 * creation writes.
 */
package com.dallalor.zenratia.ui.plan;

import static com.dallalor.zenratia.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalor.zenratia.AppTest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.dallalor.zenratia.R;
import com.dallalor.zenratia.bean.AnswerBean;
import com.dallalor.zenratia.bean.ExerciseListInfo;
import com.dallalor.zenratia.bean.PaperQuestionItemBean;
import com.dallalor.zenratia.bean.PlanBean;
import com.dallalor.zenratia.bean.PlanCompleteBean;
import com.dallalor.zenratia.bean.ReqSubmitAnswerBean;
import com.dallalor.zenratia.server.Store;
import com.dallalor.zenratia.ui.LaunchTest;
import com.dallalor.zenratia.ui.paper.PaperMainBean;
import com.dallalor.zenratia.ui.papergroup.PaperGroupActivity;
import com.dallalor.zenratia.ui.report.PracticeReportActivity;
import com.dallalor.zenratia.ui.share.ShareDialog;
import com.dallalor.zenratia.ui.statistics.DailyStatisticsActivity;
import com.dallalor.zenratia.ui.statistics.StatisticsCourseActivity;
import com.dallalor.zenratia.ui.statistics.StudyFlowActivity;
import com.dallalor.zenratia.ui.statistics.StudyFlowAdapter;
import com.dallalor.zenratia.ui.login.LoginActivity;
import com.dallalor.zenratia.ui.main.MainGroupActivity;
import com.dallalor.zenratia.util.SharePreferencesUtil;
import com.dallalor.zenratia.viewmodel.PaperExViewModel;
import com.dallalor.zenratia.viewmodel.PaperViewModel;
import com.dallalor.zenratia.widget.TabButtonContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Study plan and statistics: plan tab, creating a plan, statistics tab, course statistics, study log, daily statistics. */
@RunWith(RobolectricTestRunner.class)
public class PlanStatisticsTest extends AppTest {

    /** A new user's first launch, then an SMS-code login started from the statistics tab. */
    private MainGroupActivity signedIn(String phone) {
        // The statistics tab requires a login, so tapping it opens the login screen; the
        // code-login switch is tapped before the SMS login runs.
        MainGroupActivity main = LaunchTest.firstLaunch(this, screen -> { });
        TabButtonContainer tabs = main.findViewById(R.id.main_tab_container);
        tabs.getChildAt(MainGroupActivity.INDEX_STATISTICS).performClick();
        LoginActivity login = next(LoginActivity.class);
        login.findViewById(R.id.ttv_vcode).performClick();
        smsLogIn(login, phone);
        return main;
    }

    /** The user taps a tab of the main screen; its fragment once shown. */
    private static Fragment tab(MainGroupActivity main, int index) {
        TabButtonContainer tabs = main.findViewById(R.id.main_tab_container);
        tabs.getChildAt(index).performClick();
        // The tab fragment is created and resumed after the click, so the wait covers both before
        // the fragment is used.
        waitFor(() -> tabs.getFragmentArr()[index] != null && tabs.getFragmentArr()[index].isResumed());
        return tabs.getFragmentArr()[index];
    }

    /** What the plan screen sends on saving a plan in province 1: this course, 10 questions a day, reminder at 20:30. */
    private static void savePlan(boolean create, String course, LocalDate end) {
        // The plan is saved for province 1 with one course at 10 questions a day; create false
        // edits the user's existing plan.
        PlanBean plan = new PlanBean();
        plan.province_id = "1";
        plan.end_time = end.toString();
        plan.remind_time = "20:30";
        plan.course = new ArrayList<>();
        PlanBean.CourseDataBean c = new PlanBean.CourseDataBean();
        c.course_id = course;
        c.num = 10;
        plan.course.add(c);
        PaperExViewModel vm = new PaperExViewModel();
        AtomicReference<Object> saved = new AtomicReference<>();
        vm.getEditPlanLiveData().observeForever(saved::set);
        vm.editStudyPlan(create, plan);
        // Waits until the server's reply reaches the LiveData, so the plan exists before the
        // caller goes on.
        waitFor(() -> saved.get() != null);
    }

    /** What the paper screen sends for one random round of course 11: each answer, right for the first `right`, then the hand-in after `seconds` (none when 0). */
    private static String practise(int right, int seconds) {
        PaperViewModel vm = new PaperViewModel();
        AtomicReference<ExerciseListInfo> round = new AtomicReference<>();
        AtomicInteger answered = new AtomicInteger();
        AtomicReference<Object> handedIn = new AtomicReference<>();
        vm.getExerciseListInfoLiveData().observeForever(round::set);
        vm.getSubmitAnswerLiveData().observeForever(a -> answered.incrementAndGet());
        vm.getFinishPaperExerciseLiveData().observeForever(handedIn::set);
        // Requests a random round for province 1 and course 11, with no third argument.
        vm.getRandomExercise("1", "11", null);
        waitFor(() -> round.get() != null);
        int i = 0;
        for (PaperQuestionItemBean q : round.get().questions) {
            // The first `right` questions get their reference as the answer. For a wrong choice
            // answer, "3" is sent; a wrong judge answer flips "1" and "0". Subjective questions
            // (type above 3) always send their reference, with result 1 or -1. Example: 10
            // questions and right 7 give 7 right, or 70.00%.
            boolean ok = i++ < right;
            AnswerBean a = new AnswerBean();
            a.answer = ok || q.type > 3 ? q.reference
                    : new ArrayList<>(Collections.singletonList(q.type == 3 ? ("1".equals(q.reference.get(0)) ? "0" : "1") : "3"));
            if (q.type > 3) a.result = ok ? 1 : -1;
            ReqSubmitAnswerBean req = new ReqSubmitAnswerBean();
            req.cardID = round.get().cardID;
            req.card = new HashMap<>();
            req.card.put(q.questionID, a);
            vm.submitExercise(req);
        }
        int n = round.get().questions.size();
        // Every answer must be acknowledged before the hand-in, so the finished card includes them
        // all.
        waitFor(() -> answered.get() == n);
        // Passing 0 seconds leaves the card unfinished, which is how a round that can still be
        // resumed is made.
        if (seconds > 0) {
            vm.finishPaperExercise(round.get().cardID, seconds);
            waitFor(() -> handedIn.get() != null);
        }
        return round.get().cardID;
    }

    /** What the user does runs on the server on that day (10:00) instead of today. */
    private static void at(LocalDate day, Runnable steps) {
        // The offset is the gap from now to that day at 10:00 local time, so the store's clock
        // reads that moment plus the time the steps take.
        server.getStore().setClock(Clock.offset(Clock.systemDefaultZone(),
                Duration.between(ZonedDateTime.now(), day.atTime(10, 0).atZone(ZoneId.systemDefault()))));
        try {
            steps.run();
        } finally {
            // The normal clock is restored in finally, so later requests are stamped today even if
            // a step fails.
            server.getStore().setClock(Clock.systemDefaultZone());
        }
    }

    /** The user opens the statistics tab and taps the first course tag (course 11). */
    private StatisticsCourseActivity courseView(MainGroupActivity main) {
        ((ViewGroup) tab(main, MainGroupActivity.INDEX_STATISTICS).requireView().findViewById(R.id.tag_course)).getChildAt(0).performClick();
        return next(StatisticsCourseActivity.class);
    }

    @Test
    public void planTabShowsProgressAndMonthMarks() {
        MainGroupActivity main = signedIn("13710000001");
        LocalDate today = LocalDate.now();
        // Two days before the first of this month always falls in the previous month, so the plan
        // and its practice show up under the previous month.
        LocalDate started = today.withDayOfMonth(1).minusDays(2);
        at(started, () -> {
            savePlan(true, "11", today.plusDays(30));
            practise(7, 0);
        });

        PlanFragment fragment = (PlanFragment) tab(main, MainGroupActivity.INDEX_PLAN);
        View screen = fragment.requireView();
        waitFor(() -> fragment.getMScheme() != null);
        assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", text(screen, R.id.tv_year_month));
        assertEquals("10", text(screen, R.id.tv_question_count));
        assertEquals("70.00%", text(screen, R.id.tv_correct_rate));
        // The month view has one mark per day so far, so a size equal to today's day of month
        // means one entry per elapsed day.
        assertEquals(today.getDayOfMonth(), fragment.getMScheme().size());

        screen.findViewById(R.id.tv_pre_month).performClick();
        // After going back a month, the first mark is the plan's start day: complete, since 10
        // questions met the plan's 10; the next day is not.
        waitFor(() -> fragment.getMScheme().get(0).date.equals(started.toString()));
        PlanCompleteBean first = fragment.getMScheme().get(0), second = fragment.getMScheme().get(1);
        assertEquals(1, first.isComplete);
        assertEquals(0, second.isComplete);

        // On the edit screen a date is picked while the plan is still loading (the server is busy).
        LocalDate end = today.plusDays(40);
        // Holding the store's monitor holds back server work that locks the same store, so the
        // plan load on the edit screen finishes only after the date is picked and the block ends.
        synchronized (server.getStore()) {
            screen.findViewById(R.id.tv_submit).performClick();
            CreatePlanActivity edit = next(CreatePlanActivity.class);
            edit.findViewById(R.id.tv_end_date).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            date.updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> end.toString().equals(text(edit, R.id.tv_end_date)));
        }

        // The plan moves to course 12, not practised yet.
        savePlan(false, "12", end);
        // The plan tab refreshes to the new course's figures, with no questions and a rate written
        // as "0%".
        waitFor(() -> "0".equals(text(screen, R.id.tv_question_count)));
        assertEquals("0%", text(screen, R.id.tv_correct_rate));
    }

    /** The user opens plan creation from the plan tab. */
    private CreatePlanActivity createPlan(MainGroupActivity main) {
        tab(main, MainGroupActivity.INDEX_PLAN).requireView().findViewById(R.id.tv_plan_create).performClick();
        return next(CreatePlanActivity.class);
    }

    @Test
    public void createPlanSavesItAndWritesDailyReminder() {
        MainGroupActivity main = signedIn("13710000002");
        PlanFragment plan = (PlanFragment) tab(main, MainGroupActivity.INDEX_PLAN);
        CreatePlanActivity create = createPlan(main);
        LocalDate end = LocalDate.now().plusDays(30);
        create.findViewById(R.id.tv_end_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        create.findViewById(R.id.tv_add_course).performClick();
        Dialog courses = ShadowDialog.getLatestDialog();
        ((ViewGroup) courses.findViewById(R.id.tag_course)).getChildAt(0).performClick();
        courses.findViewById(R.id.tv_ok).performClick();
        RecyclerView rows = create.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 1);
        // The count dialog offers four sizes; index 1 is expected to store 20 questions a day for
        // course 11.
        rows.getChildAt(0).findViewById(R.id.tv_exercise_count).performClick();
        RecyclerView counts = ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog_item);
        waitFor(() -> counts.getChildCount() == 4);
        counts.getChildAt(1).performClick();

        create.findViewById(R.id.tv_reminder_time).performClick();
        // The reminder time needs a permission before its dialog opens; its OK keeps the default
        // 20:30.
        LaunchTest.answerPermissions(create, PackageManager.PERMISSION_GRANTED);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("20:30", ((TextView) create.findViewById(R.id.tv_reminder_time)).getText().toString());

        // The phone's calendar provider holds the user's own calendar 7, with an event of the reminder's title.
        PhoneCalendar phone = new PhoneCalendar();
        ContentValues holiday = new ContentValues(), mine = new ContentValues();
        holiday.put(CalendarContract.Calendars._ID, 7);
        holiday.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@mail.example");
        phone.insert(CalendarContract.Calendars.CONTENT_URI, holiday);
        mine.put(CalendarContract.Events._ID, 8);
        mine.put(CalendarContract.Events.CALENDAR_ID, 7);
        mine.put(CalendarContract.Events.TITLE, "易刷题学习计划");
        phone.insert(CalendarContract.Events.CONTENT_URI, mine);
        // The provider is registered before submit, so the calendar writes that follow the save go
        // to PhoneCalendar.
        ShadowContentResolver.registerProviderInternal(CalendarContract.AUTHORITY, phone);
        // The last permission request is remembered so the wait below can tell when a new request,
        // for the calendar, has been made after submit.
        Object timePermission = shadowOf(create).getLastRequestedPermission();
        create.findViewById(R.id.tv_submit).performClick();
        // Plans are keyed on the server by user ID and province, joined by "|".
        String key = SharePreferencesUtil.INSTANCE.getString("userID", "") + "|1";
        waitFor(() -> server.getStore().plans.containsKey(key) && shadowOf(create).getLastRequestedPermission() != timePermission);
        LaunchTest.answerPermissions(create, PackageManager.PERMISSION_GRANTED);
        assertTrue(create.isFinishing());

        Store.Plan saved = server.getStore().plans.get(key);
        assertEquals(end.toString(), saved.endTime);
        assertEquals(Integer.valueOf(20), saved.courseNum.get("11"));
        assertEquals(1, saved.isRemind);
        ContentValues event = shadowOf(create.getContentResolver()).getInsertStatements().stream()
                .filter(i -> i.getUri().equals(CalendarContract.Events.CONTENT_URI)).findFirst().get().getContentValues();
        assertEquals("易刷题学习计划", event.getAsString(CalendarContract.Events.TITLE));
        // The event starts today at 20:30 local time, given in epoch milliseconds.
        assertEquals(LocalDate.now().atTime(20, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), (long) event.getAsLong(CalendarContract.Events.DTSTART));
        // UNTIL is the end date at 23:59:50 local time, turned into UTC and written in the compact
        // form RRULE expects.
        String until = end.atTime(23, 59, 50).atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC)
                .format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'"));
        assertEquals("FREQ=DAILY;INTERVAL=1;UNTIL=" + until, event.getAsString(CalendarContract.Events.RRULE));
        // The reminder goes into the app's own calendar, added next to the user's; the user's event stays.
        assertEquals(phone.table(CalendarContract.Calendars.CONTENT_URI).get(1).getAsLong(CalendarContract.Calendars._ID),
                event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertTrue(phone.table(CalendarContract.Events.CONTENT_URI).contains(mine));

        waitFor(() -> plan.requireView().findViewById(R.id.sv_plan).getVisibility() == View.VISIBLE);
        // The total is consistent with 20 questions a day over the 31 days from today through the
        // end date, inclusive: 20 × 31 = 620.
        assertEquals("计划做题进度0/620", text(plan.requireView(), R.id.tv_plan_progress));
    }

    /** A calendar provider: rows by table, found by id or by "column=?" terms joined by AND. */
    private static class PhoneCalendar extends ContentProvider {
        private final Map<String, List<ContentValues>> tables = new HashMap<>();
        private long nextId = 100;

        List<ContentValues> table(Uri uri) {
            return tables.computeIfAbsent(uri.getPathSegments().get(0), t -> new ArrayList<>());
        }

        private List<ContentValues> rows(Uri uri, String selection, String[] args) {
            // Splitting on "=?", with an optional " AND ", turns "a=? AND b=?" into ["a", "b"],
            // and each column is matched against args in the same order; a null selection matches
            // every row.
            String[] columns = selection == null ? new String[0] : selection.split("=\\?( AND )?");
            List<ContentValues> rows = new ArrayList<>();
            for (ContentValues row : table(uri)) {
                // A URI with more than one segment, such as events/8, matches only the row with
                // that _id.
                boolean match = uri.getPathSegments().size() == 1 || uri.getLastPathSegment().equals(row.getAsString("_id"));
                for (int i = 0; i < columns.length; i++) match &= args[i].equals(row.getAsString(columns[i]));
                if (match) rows.add(row);
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row is a copy, so later changes to the caller's values do not alter stored rows.
            ContentValues row = new ContentValues(values);
            // Rows given an _id keep it; others get 100, 101 and so on.
            if (!row.containsKey("_id")) row.put("_id", nextId++);
            table(uri).add(row);
            return ContentUris.withAppendedId(uri, row.getAsLong("_id"));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only _id and title are returned, whatever projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title"});
            for (ContentValues row : rows(uri, selection, args)) cursor.addRow(new Object[]{row.get("_id"), row.get("title")});
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            List<ContentValues> rows = rows(uri, selection, args);
            table(uri).removeAll(rows);
            return rows.size();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void courseChoiceRefusesNone() {
        CreatePlanActivity create = createPlan(signedIn("13710000007"));
        create.findViewById(R.id.tv_add_course).performClick();
        Dialog courses = ShadowDialog.getLatestDialog();
        // Confirming with no course ticked must be refused: a toast, the dialog left open, and no
        // course row added.
        courses.findViewById(R.id.tv_ok).performClick();
        assertEquals("请至少选择一个科目", ShadowToast.getTextOfLatestToast());
        assertTrue(courses.isShowing());
        assertEquals(0, ((RecyclerView) create.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void statisticsTabShowsFiguresAndOpensCourse() {
        MainGroupActivity main = signedIn("13710000003");
        practise(7, 90);
        View stats = tab(main, MainGroupActivity.INDEX_STATISTICS).requireView();
        waitFor(() -> text(stats, R.id.tv_my_total_que_count).equals("10"));
        assertEquals("70.00%", text(stats, R.id.tv_my_correct_rate));
        // 90 seconds is shown as hours, minutes and seconds, and plotted as 1.5 minutes on today's
        // point, the last of 7 daily entries.
        assertEquals("0:01:30", text(stats, R.id.tv_my_duration));
        // One study day is counted, since all answers fall on today.
        assertEquals("1", text(stats, R.id.tv_my_days));
        List<Entry> minutes = ((LineChart) stats.findViewById(R.id.line_chart)).getData().getDataSets().get(0).getEntries();
        assertEquals(7, minutes.size());
        assertEquals(1.5f, minutes.get(6).getY(), 0.001f);

        ((ViewGroup) stats.findViewById(R.id.tag_course)).getChildAt(0).performClick();
        assertEquals("11", next(StatisticsCourseActivity.class).getCourseID());
    }

    @Test
    public void courseStatisticsShowsHistoryAndSharesLink() {
        MainGroupActivity main = signedIn("13710000004");
        practise(7, 90);
        StatisticsCourseActivity course = courseView(main);
        View screen = course.getWindow().getDecorView();
        // The course screen shows the same totals for course 11 and one history row for today.
        waitFor(() -> text(screen, R.id.tv_my_total_que_count).equals("10"));
        assertEquals("70.00%", text(screen, R.id.tv_my_correct_rate));
        RecyclerView days = course.findViewById(R.id.recycler_view);
        waitFor(() -> days.getChildCount() == 1);

        course.findViewById(R.id.tv_right).performClick();
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        // The share link carries province 1, course 11, the course name, the user ID and the phone
        // number with its middle four digits masked.
        assertEquals("https://share.example/share/index.html#/pages/shareStatistics/shareStatistics?provinceID=1&courseID=11&courseName=会计&userID="
                + SharePreferencesUtil.INSTANCE.getString("userID", "") + "&userPhone=137****0004", share.getUrl());
    }

    @Test
    public void studyLogGroupsDaysAndOpensReportOrResumes() {
        MainGroupActivity main = signedIn("13710000005");
        at(LocalDate.now().withDayOfMonth(1).minusDays(2), () -> {
            // Three finished rounds fall in the previous month; today holds one handed-in round
            // and one left open.
            for (int i = 0; i < 3; i++) practise(5, 60);
        });
        String done = practise(7, 90), open = practise(3, 0);
        StatisticsCourseActivity course = courseView(main);
        View all = course.findViewById(R.id.tv_submit);
        waitFor(() -> all.getVisibility() == View.VISIBLE);
        all.performClick();
        StudyFlowActivity log = next(StudyFlowActivity.class);
        RecyclerView days = log.findViewById(R.id.recycler_view);
        // This month shows one day with its two rounds, and the day label uses month-day form.
        waitFor(() -> days.getChildCount() == 1 && flows(days).getChildCount() == 2);
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd")), text(days.getChildAt(0), R.id.tv_day));

        StudyFlowAdapter rows = (StudyFlowAdapter) flows(days).getAdapter();
        // The order of the two rows is not fixed, so the handed-in row is found by its card ID.
        int doneRow = rows.getItem(0).cardID.equals(done) ? 0 : 1;
        flows(days).getChildAt(doneRow).performClick();
        // A handed-in round opens its practice report with the card ID as the "arg" extra.
        assertEquals(done, next(PracticeReportActivity.class).getIntent().getStringExtra("arg"));
        flows(days).getChildAt(1 - doneRow).performClick();
        assertEquals(open, rows.getItem(1 - doneRow).cardID);
        // An open round resumes the practice screen, carrying a random-type PaperMainBean for the
        // same card.
        PaperMainBean resumed = next(PaperGroupActivity.class).getIntent().getParcelableExtra("arg");
        assertEquals("random", resumed.getPaperType());
        assertEquals(open, resumed.getCardID());

        log.findViewById(R.id.tv_pre_month).performClick();
        // The previous month groups its three rounds under one day.
        waitFor(() -> days.getChildCount() == 1 && flows(days).getChildCount() == 3);
        View middle = flows(days).getChildAt(1);
        // The middle row of a day shows both timeline lines, joining it to the rows above and
        // below.
        assertEquals(View.VISIBLE, middle.findViewById(R.id.top_line).getVisibility());
        assertEquals(View.VISIBLE, middle.findViewById(R.id.bottom_line).getVisibility());
    }

    private static RecyclerView flows(RecyclerView days) {
        // Reads the rounds list inside the first day row.
        return days.getChildAt(0).findViewById(R.id.recycler_flow);
    }

    @Test
    public void dailyStatisticsShowsTheDayByStation() {
        MainGroupActivity main = signedIn("13710000006");
        practise(7, 90);
        StatisticsCourseActivity course = courseView(main);
        RecyclerView days = course.findViewById(R.id.recycler_view);
        waitFor(() -> days.getChildCount() == 1);
        days.getChildAt(0).findViewById(R.id.tv_show_report).performClick();
        DailyStatisticsActivity daily = next(DailyStatisticsActivity.class);
        View screen = daily.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.tv_day_total_que_count).equals("10"));
        // The day holds 10 questions with 7 right, or 70.00%, and 90 seconds of study.
        assertEquals("7", text(screen, R.id.tv_day_correct));
        assertEquals("70.00%", text(screen, R.id.tv_day_correct_rate));
        assertEquals("0:01:30", text(screen, R.id.tv_day_duration));
        ViewGroup stations = daily.findViewById(R.id.ll_container);
        // Five station rows are expected: random practice first with all 10 questions, and 0 for
        // the next one.
        assertEquals(5, stations.getChildCount());
        assertEquals("随机刷题", text(stations.getChildAt(0), R.id.tv_station_name));
        assertEquals("10", text(stations.getChildAt(0), R.id.tv_count));
        assertEquals("0", text(stations.getChildAt(1), R.id.tv_count));
    }
}
