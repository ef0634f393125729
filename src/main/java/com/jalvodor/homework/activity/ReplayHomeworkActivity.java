/*
 * Lets a teacher mark one student's answer sheet one question at a time, and send the marking
 * back. The sheet is fetched in the background. Every image and audio file it names is queued for
 * download, each tagged with its question index. For the current question the whole screen is
 * rebuilt from a layout chosen by question type. Moving between questions runs in a fixed order:
 * release, stop playback, then after a short delay save the current question into its AnswerSheet,
 * change m_nIndex, rebuild the layout, load the answer and apply per-type settings. When a file
 * arrives for the current question, the same rebuild runs at once. Posting asks for confirmation,
 * then broadcasts and caches a TeacReplay built from the subjective questions and closes the
 * screen.
 */
package com.jalvodor.homework.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvodor.active.baseclass.BaseRecordingActivity;
import com.jalvodor.active.config.AppConst;
import com.jalvodor.active.thread.EasyThread;
import com.jalvodor.active.utils.ComFunction;
import com.jalvodor.common.Convert;
import com.jalvodor.common.DateUtility;
import com.jalvodor.dialog.ConfirmDialog;
import com.jalvodor.homework.AsApp;
import com.jalvodor.homework.file.transfer.QuestionAnnexDownThread;
import com.jalvodor.homework.model.AnswerSheet;
import com.jalvodor.homework.model.AnswerSheets;
import com.jalvodor.homework.model.ReplaySheet;
import com.jalvodor.homework.model.TeacReplay;
import com.jalvodor.homework.model.TeacReplaySubjective;
import com.jalvodor.homework.model.TeacReplaySubjectives;
import com.jalvodor.homework.teacher.R;
import com.jalvodor.http.utils.HttpApi;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 批改作业
 */
public class ReplayHomeworkActivity extends BaseRecordingActivity {

    /**
     * Task date in seconds, read from the intent with a default of 0; downloadAnnex multiplies it
     * by 1000 to get milliseconds for a Date.
     */
    private long m_nTaskDate;
    private String m_strSheetId;
    private String m_strClassCode;
    /**
     * Task date formatted as "yyyy.MM.dd" and used as the folder part of every local homework
     * path; it stays null until downloadAnnex runs.
     */
    private String m_strTaskDate;
    /**
     * Number of questions, set only in downloadAnnex; while it is 0 the previous and next clicks
     * return at once.
     */
    private int m_nCount;
    /**
     * Zero-based index of the question on screen; the click handlers keep it between 0 and
     * m_nCount - 1.
     */
    private int m_nIndex;

    /**
     * Holds both the downloaded questions and the teacher's marking per question: saveAnswer
     * writes into the entry at m_nIndex, and loadAnswer reads it back after a switch.
     */
    private AnswerSheets m_AnswerSheets;

    /**
     * Layout parameters kept for the counter and the two buttons, which are re-added to every
     * rebuilt layout.
     */
    private LinearLayout.LayoutParams m_ParamsTextView;
    private LinearLayout.LayoutParams m_ParamsButton;
    /**
     * Switch area of the layout shown last; switchQuestion empties it before adding the shared
     * counter and buttons to the new layout, because a view can only have one parent.
     */
    private LinearLayout m_LayoutSwitchArea;
    private LinearLayout m_LinearLayoutResult;
    private Button m_ButtonModeSwitch;
    private Button m_ButtonNext;
    private Button m_ButtonPrevious;
    private Button m_ButtonPlayOrginal;
    private Button m_ButtonPlayStudent;
    private TextView m_TextViewCount;
    private TextView m_TextViewFullScore;

    private TextView m_TextViewLimitTime;
    private TextView m_TextViewTimer;
    private TextView m_TextViewResult;
    private EditText m_EditTextScore;
    private LinearLayout m_LayoutPlayStudent;
    private LinearLayout m_LayoutPlayOrginal;

    /**
     * Receives the download results; created by downMessage and handed to every download task, so
     * downMessage must run before any download is queued.
     */
    private Handler m_HandlerDownload;
    /**
     * Created on the first downloadAnnex call and shut down in onDestroy.
     */
    private ThreadPoolExecutor m_DownThreadPool;

    /**
     * Passed unchanged from the starting intent into the upload broadcast; it is -1 when the
     * intent has no such extra.
     */
    private int m_nReplySheetIndex;
    /**
     * Source of the subject, class, limit time, answer time, objective score and replier written
     * into the upload in postAnswer.
     */
    private ReplaySheet m_ReplaySheet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Stopping first releases the MediaPlayer. shutdownNow then drops queued downloads and
        // interrupts running ones, so no further results reach this screen's handler.
        if (m_bPlaying) {
            stopPlay();
        }
        if (m_DownThreadPool != null) {
            m_DownThreadPool.shutdownNow();
        }
        super.onDestroy();
    }

    /**
     * 初始化
     */
    @Override
    protected void init() {
        // Reads the task, class, sheet and reply-sheet values from the intent. It builds the
        // counter and navigation buttons that every layout reuses, sets up the download handler,
        // and only then starts loading the sheet, whose download tasks need that handler.
        m_Context = this;
        m_nIndex = 0;
        // 获取页面数据
        Intent intent = getIntent();
        m_nTaskDate = intent.getLongExtra(AppConst.IntentDataKey.TASK_DATE, 0);
        m_strClassCode = intent.getStringExtra(AppConst.IntentDataKey.CLASS_CODE);
        m_strSheetId = intent.getStringExtra(AppConst.IntentDataKey.SHEET_ID);

        m_nReplySheetIndex = intent.getIntExtra(AppConst.IntentDataKey.REPLY_SHEET_INDEX, -1);
        m_ReplaySheet = (ReplaySheet) intent.getSerializableExtra(AppConst.IntentDataKey.SHEET);

        // 创建LinearLayout参数
        m_ParamsTextView = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        m_ParamsTextView.bottomMargin = 12;

        // Converts the 40dp button height to pixels; at a density of 2.0 the buttons are 80 px
        // high.
        float fScale = getApplication().getResources().getDisplayMetrics().density;
        int nButtonHeight = (int) (40 * fScale);
        m_ParamsButton = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                nButtonHeight);
        m_ParamsButton.bottomMargin = 12;

        // Created once here and re-attached by switchQuestion, so the counter and the buttons
        // survive every setContentView.
        m_TextViewCount = new TextView(m_Context);
        m_TextViewCount.setTextSize(16);
        m_TextViewCount.setTextColor(Color.WHITE);

        // 问题切换按钮处理
        String strLabel = getString(R.string.homework_reply_previous_question);
        m_ButtonPrevious = createButton(this, strLabel, onPreviousClick);

        strLabel = getString(R.string.homework_reply_next_question);
        m_ButtonNext = createButton(this, strLabel, onNextClick);

        // 设置下载消息处理
        downMessage();

        // 加载答题卡
        loadAnswerSheet(m_strSheetId);
    }

    /**
     * Shows a loading dialog and builds the background task that fetches the sheet. doBackground
     * returns either the AnswerSheets or the exception it caught, and onExecuteResult tells the
     * cases apart: null, any other class (treated as an Exception), or the sheet itself.
     */
    public void loadAnswerSheet(String sheetid) {
        // 显示网络提示Dialog
        String strMessage = getString(R.string.homework_reply_load_answer_sheet);
        m_LoadingDialog = ComFunction.loadingView(this, strMessage);

        new EasyThread<Object>() {
            @Override
            protected Object doBackground() {
                try {
                    HttpApi api = new HttpApi();
                    // Exceptions are returned instead of thrown so the result handler can report
                    // them with their text.
                    return api.getAnswerSheet(sheetid, -1);
                } catch (Exception ex) {
                    return ex;
                }
            }

            @Override
            protected void onExecuteResult(Object t) {
                // The dialog is dismissed in every outcome before the result is examined.
                if (m_LoadingDialog != null) {
                    m_LoadingDialog.dismiss();
                }

                if (t == null) {
                    String strFailedMessage = getString(R.string.homework_reply_load_answer_sheet_failed);
                    ComFunction.MsgBox(m_Context, strFailedMessage);
                } else if (t.getClass() != AnswerSheets.class) {
                    String strFailedMessage = getString(R.string.homework_reply_load_answer_sheet_failed);
                    String strError = ((Exception) t).toString();
                    ComFunction.showError(m_Context, strFailedMessage, strError);
                } else {
                    m_AnswerSheets = (AnswerSheets) t;

                    // downloadAnnex must come before the count check because it is what sets
                    // m_nCount and m_strTaskDate. With an empty sheet m_nCount stays 0 and no
                    // question layout is shown.
                    downloadAnnex();

                    // The first question shows at once; each file of it refreshes it on arrival.
                    if (m_nCount > 0) {
                        // The layout must exist before loadAnswer fills its views. Exceptions from
                        // loadAnswer are only printed, so setData still runs.
                        switchQuestion(m_nIndex);
                        try {
                            loadAnswer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setData();
                    }
                }
            }
        };
    }

    /**
     * For each question, queues up to three downloads: the picture, the student's recording and
     * the question's own recording, each only when its id is non-empty. The picture passes 1 as
     * its kind and both recordings pass 2. Every task carries the question index as a string,
     * which the handler compares with m_nIndex. The pool keeps 5 core threads and queues up to
     * 1000 tasks; a ThreadPoolExecutor adds threads beyond the core (up to 100) only once that
     * queue is full.
     */
    private void downloadAnnex() {
        if (m_AnswerSheets != null) {
            if (m_DownThreadPool == null) {
                m_DownThreadPool = new ThreadPoolExecutor(5, 100, 30, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(1000));
            }

            Context context = getApplicationContext();
            String strDownRootUrl = AsApp.Homework.Server;

            // Seconds times 1000 gives milliseconds; the formatted result names the folder every
            // later path uses.
            m_strTaskDate = DateUtility.format(new Date(m_nTaskDate * 1000), "yyyy.MM.dd");
            m_nCount = m_AnswerSheets.size();
            for (int i = 0; i < m_nCount; i++) {
                AnswerSheet answerSheet = m_AnswerSheets.get(i);

                String strRcImageId;
                String strReMediaId;
                // Subjective questions (type 0) use the annotation picture id; other types use the
                // plain image id. The student recording id is the same for both.
                if (answerSheet.getQuesType() == 0) {
                    //批注小图(只有主观题才会有重新创建小图)
                    strRcImageId = answerSheet.getRcImageId();
                    strReMediaId = answerSheet.getReMediaId();

                } else {
                    strRcImageId = answerSheet.getImageId();
                    strReMediaId = answerSheet.getReMediaId();
                }

                // 批注小图
                if (strRcImageId != null && strRcImageId.length() > 0) {
                    // Every task for one question carries the same index, so whichever of its
                    // files finishes first triggers a rebuild of that question if it is on screen.
                    m_DownThreadPool.execute(new QuestionAnnexDownThread(context, m_HandlerDownload,
                            AppConst.Common.HOMEWORK_APP_NAME,
                            strDownRootUrl, m_strSheetId, String.valueOf(i),
                            m_strTaskDate, 1, strRcImageId, AppConst.FileNameConfig.EXT_NAME_IMAGE));
                }

                // 学生录音文件
                if (strReMediaId != null && strReMediaId.length() > 0) {
                    m_DownThreadPool.execute(new QuestionAnnexDownThread(context, m_HandlerDownload,
                            AppConst.Common.HOMEWORK_APP_NAME,
                            strDownRootUrl, m_strSheetId, String.valueOf(i),
                            m_strTaskDate, 2, strReMediaId, AppConst.FileNameConfig.EXT_NAME_AUDIO));
                }

                // 原题录音文件
                String strMediaId = answerSheet.getMediaId();
                if (strMediaId != null && strMediaId.length() > 0) {
                    m_DownThreadPool.execute(new QuestionAnnexDownThread(context, m_HandlerDownload,
                            AppConst.Common.HOMEWORK_APP_NAME,
                            strDownRootUrl, m_strSheetId, String.valueOf(i),
                            m_strTaskDate, 2, strMediaId, AppConst.FileNameConfig.EXT_NAME_AUDIO));
                }
            }
        }
    }

    /**
     * 下载消息处理
     */
    private void downMessage() {
        // Reads the question index from the TASK_ID string in the message bundle, with -1 when it
        // cannot be parsed, so such a message matches no question. A finished file for another
        // question only lands on disk and is picked up the next time that question is shown. Each
        // failed file shows its own message box.
        m_HandlerDownload = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                int nIndex = Convert.toInteger(bundle.getString(AppConst.IntentDataKey.TASK_ID), -1);

                String strFailedMessage;
                switch (msg.what) {
                    case QuestionAnnexDownThread.DOWN_FINISHED:
                        //如果下载的是当前题则刷新
                        if (nIndex == m_nIndex) {
                            // What was done on the question is kept before the rebuild; nothing
                            // can be done on it before it was first laid out.
                            if (!m_bPost && m_PaintView.isLaidOut()) {
                                saveAnswer();
                            }
                            // Same rebuild sequence as the navigation handlers, run at once with
                            // no delay.
                            switchQuestion(nIndex);
                            try {
                                loadAnswer();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            setData();
                        }
                        break;
                    case QuestionAnnexDownThread.DOWN_NET_EXCEPTION:
                        strFailedMessage = getString(R.string.homework_reply_down_net_exception);
                        ComFunction.MsgBox(m_Context, strFailedMessage);
                        break;
                    case QuestionAnnexDownThread.DOWN_FAILED:
                        strFailedMessage = getString(R.string.homework_reply_down_down_failed);
                        ComFunction.MsgBox(m_Context, strFailedMessage);
                        break;
                    case QuestionAnnexDownThread.DOWN_SAVE_FAILED:
                        strFailedMessage = getString(R.string.homework_reply_down_file_save_failed);
                        ComFunction.MsgBox(m_Context, strFailedMessage);
                        break;
                }
            }
        };
    }

    /**
     * 创建Button按钮
     */
    private Button createButton(Context context, String strLabel, View.OnClickListener onClick) {
        // Builds the general-style button used for previous and next, with the given click
        // listener.
        Button Btn = new Button(context);
        Btn.setBackgroundResource(R.drawable.btn_general_selector);
        Btn.setText(strLabel);
        Btn.setTextSize(14);
        Btn.setTextColor(Color.BLACK);
        Btn.setOnClickListener(onClick);

        return Btn;
    }

    /**
     * Only subjective questions call the base release; the other types have nothing to release
     * here. Called before saving on navigation and on post.
     */
    private void releaseData() {
        AnswerSheet answerSheet = m_AnswerSheets.get(m_nIndex);
        switch (answerSheet.getQuesType()) {
            case 0:
                super.release();
                break;
        }
    }

    /**
     * Copies the screen state into the AnswerSheet at m_nIndex, so it must run before m_nIndex
     * changes. The selected file and inserted text are written only when non-null, so a null
     * leaves the earlier stored value in place. Drawings, the flattened image, the recording and
     * the score are stored for subjective questions only.
     */
    private void saveAnswer() {
        AnswerSheet answerSheet = m_AnswerSheets.get(m_nIndex);

        if (m_strSelectFileName != null) {//滚动模式选中文件保存
            answerSheet.setSelImageFileName(m_strSelectFileName);
        }

        if (m_PaintView.getInsertText() != null) {//保存插入文字到类变量中
            answerSheet.setInsertText(m_PaintView.getInsertText());
            answerSheet.setInsertTextColor(m_PaintView.getInsertTextColor());
            answerSheet.setInsertTextSize(m_PaintView.getInsertTextSize());
        }

        switch (answerSheet.getQuesType()) {
            case 0:
                // 图型数据
                answerSheet.setData(m_PaintView.getDrawData());

                // Stores a clone rather than the paint view's own graffiti object, which the view
                // goes on using.
                answerSheet.setGraffitiData(m_PaintView.getDrawGraffiti().clone());

                // 批注图
                String strImageFileName = String.format(AppConst.FileNameConfig.HOMEWORK_REPLAY_FILENAME, answerSheet.getImageId());
                strImageFileName = ComFunction.getHomeworkPath(m_Context, AppConst.Common.HOMEWORK_APP_NAME, m_strTaskDate, strImageFileName);
                m_PaintView.saveDrawToFile(strImageFileName);
                answerSheet.setImageFileName(strImageFileName);

                // 录音文件
                byte[] soundByte = ComFunction.loadFromFile(m_strSoundFile);
                String strMediaFileName = String.format(AppConst.FileNameConfig.HOMEWORK_REPLAY_AUDIO_FILENAME, answerSheet.getImageId());
                strMediaFileName = ComFunction.getHomeworkPath(m_Context, AppConst.Common.HOMEWORK_APP_NAME, m_strTaskDate, strMediaFileName);
                try {
                    if (soundByte != null) {
                        ComFunction.byteSaveToFile(strMediaFileName, soundByte);
                        answerSheet.setMediaFileName(strMediaFileName);
                    }
                } catch (Exception ex) {
                    String strFailedMessage = getString(R.string.common_file_save_failed);
                    ComFunction.showError(m_Context, strFailedMessage, ex.getMessage());
                }

                // 批注分数
                try {
                    // For example "8.5" stores 8.5, while an empty field throws
                    // NumberFormatException and stores 0.
                    answerSheet.setScore(Float.parseFloat(m_EditTextScore.getText().toString()));
                } catch (NumberFormatException ex) {
                    // A cleared or unreadable score counts as 0.
                    answerSheet.setScore(0);
                }

                break;
        }
    }

    /**
     * Fills the freshly built layout from the AnswerSheet at m_nIndex, the reverse of saveAnswer.
     * Editing is locked once m_bPost is set. Several paths return before the post button is
     * enabled: a subjective question with no graffiti data, a judge or single-choice answer that
     * is empty, and a single-choice answer that matches no option.
     */
    private void loadAnswer() throws Exception {
        AnswerSheet answerSheet = m_AnswerSheets.get(m_nIndex);
        // The chosen picture and the comment are this question's own (null where it has none).
        m_strSelectFileName = answerSheet.getSelImageFileName();
        m_strSoundFile = answerSheet.getMediaFileName();

        // m_bPost also locks the paint view and mode switch for the types that do not override
        // this below.
        m_PaintView.setEnabled(!m_bPost);
        m_ButtonModeSwitch.setEnabled(!m_bPost);

        //分值
        m_TextViewFullScore.setText(getString(R.string.homework_reply_full_score) + "\n" + answerSheet.getWorth());
        m_EditTextScore.setText(String.valueOf(answerSheet.getScore()));

        //显示标准答案
        String strResultHTML = "<font color='#FFC500'>" + getString(R.string.homework_reply_result) + "</font>";
        // Each switch inflates a new layout, so hiding the answer area here does not carry over to
        // the next question.
        if (answerSheet.getSolution().length() == 0) {
            m_LinearLayoutResult.setVisibility(View.GONE);
        }

        String strReUpshot;
        switch (answerSheet.getQuesType()) {
            case 0:
                m_TextViewResult.setText(Html.fromHtml(strResultHTML + answerSheet.getSolution()));

                m_EditTextScore.setEnabled(!m_bPost);
                setControlEnabled(!m_bPost);
                m_ButtonModeSwitch.setVisibility(View.VISIBLE);

                // Saved state is restored only when graffiti data is present; without it the
                // method returns here, leaving the post button as the base setup left it.
                if (answerSheet.getGraffitiData() != null) {
                    //批注底图
                    m_PaintView.setStretchView(false);
                    // After posting, the flattened image that saveAnswer wrote replaces the chosen
                    // picture, and scrolling is turned on for viewing.
                    if (m_bPost) {//显示已保存的批注图
                        String strFileName = String.format(AppConst.FileNameConfig.HOMEWORK_REPLAY_FILENAME, answerSheet.getImageId());
                        strFileName = ComFunction.getHomeworkPath(m_Context, AppConst.Common.HOMEWORK_APP_NAME, m_strTaskDate, strFileName);
                        File file = new File(strFileName);
                        if (file.exists()) {
                            Bitmap backImage = BitmapFactory.decodeFile(file.getAbsolutePath());
                            m_PaintView.setScroll(true);
                            m_PaintView.setBackgroundImage(backImage);
                        }
                    } else {
                        // The name is null until a picture was chosen (camera or gallery).
                        String strFileName = answerSheet.getSelImageFileName();
                        // A null name or a file that no longer exists leaves the background set by
                        // switchQuestion.
                        File file = (strFileName == null) ? null : new File(strFileName);
                        if (file != null && file.exists()) {
                            Bitmap selectImage = BitmapFactory.decodeFile(file.getAbsolutePath());
                            m_PaintView.setSelectBackgroundImage(selectImage);
                            m_PaintView.setScroll(true);
                        }
                    }

                    //可编辑插入文字
                    if (answerSheet.getInsertText() != null) {
                        m_PaintView.setInsertText(answerSheet.getInsertText());
                        m_PaintView.setInsertTextColor(answerSheet.getInsertTextColor());
                        m_PaintView.setInsertTextSize(answerSheet.getInsertTextSize());
                    }

                    // 录音
                    if (answerSheet.getMediaFileName() != null && answerSheet.getMediaFileName().length() > 0) {
                        // The sound button is shown only when this question has a stored
                        // recording; its path also becomes the current sound file.
                        m_strSoundFile = answerSheet.getMediaFileName();
                        m_ButtonSound.setVisibility(View.VISIBLE);
                    } else {
                        m_ButtonSound.setVisibility(View.GONE);
                    }

                    m_PaintView.setDrawGraffiti(answerSheet.getGraffitiData());

                    m_PaintView.invalidate();
                    break;
                }

                return;

            case 1:

                // The solution "0" appends one fixed label and anything else appends the other.
                // For the student's answer, "0" checks the correct radio and any other non-empty
                // value checks the error radio.
                if (answerSheet.getSolution().equals("0")) {
                    strResultHTML += "\u5bf9";
                } else {
                    strResultHTML += "\u9519";
                }

                m_TextViewResult.setText(Html.fromHtml(strResultHTML));
                setControlEnabled(false);
                m_EditTextScore.setEnabled(false);

                strReUpshot = answerSheet.getReUpshot();//reupshot r:0或1
                if (strReUpshot == null || strReUpshot.length() == 0) {
                    return;
                }
                RadioButton rdSet;
                if (strReUpshot.equals("0")) {
                    rdSet = (RadioButton) findViewById(R.id.radioCorrect);
                } else {
                    rdSet = (RadioButton) findViewById(R.id.radioError);
                }
                rdSet.setChecked(true);
                break;

            case 2:
                m_TextViewResult.setText(Html.fromHtml(strResultHTML + answerSheet.getSolution()));

                setControlEnabled(false);
                m_EditTextScore.setEnabled(false);

                strReUpshot = answerSheet.getReUpshot();//reupshot A,B,C,D
                if (strReUpshot == null || strReUpshot.length() == 0) {
                    return;
                }
                RadioButton singleSel = null;
                // The answer is compared with the localized option strings select_a to select_d;
                // only four options exist for single choice here.
                if (strReUpshot.equals(getString(R.string.select_a))) {
                    singleSel = (RadioButton) findViewById(R.id.radioA);
                } else if (strReUpshot.equals(getString(R.string.select_b))) {
                    singleSel = (RadioButton) findViewById(R.id.radioB);
                } else if (strReUpshot.equals(getString(R.string.select_c))) {
                    singleSel = (RadioButton) findViewById(R.id.radioC);
                } else if (strReUpshot.equals(getString(R.string.select_d))) {
                    singleSel = (RadioButton) findViewById(R.id.radioD);
                }

                if (singleSel != null) {
                    singleSel.setChecked(true);
                    break;
                }
                return;

            case 3:
                m_TextViewResult.setText(Html.fromHtml(strResultHTML + answerSheet.getSolution()));

                setControlEnabled(false);
                m_EditTextScore.setEnabled(false);

                strReUpshot = answerSheet.getReUpshot();//reupshot 每个字符一个选项
                // Each character is one chosen option; if the option strings are single letters,
                // an answer of "AC" checks boxes A and C. A character that matches no option is
                // skipped, and option E exists only for this type.
                int nCount = strReUpshot.length();
                for (int i = 0; i < nCount; i++) {
                    String strCheckItem = strReUpshot.substring(i, i + 1);
                    CheckBox checkBox = null;
                    if (strCheckItem.equals(getString(R.string.select_a))) {
                        checkBox = (CheckBox) findViewById(R.id.checkBoxA);
                    } else if (strCheckItem.equals(getString(R.string.select_b))) {
                        checkBox = (CheckBox) findViewById(R.id.checkBoxB);
                    } else if (strCheckItem.equals(getString(R.string.select_c))) {
                        checkBox = (CheckBox) findViewById(R.id.checkBoxC);
                    } else if (strCheckItem.equals(getString(R.string.select_d))) {
                        checkBox = (CheckBox) findViewById(R.id.checkBoxD);
                    } else if (strCheckItem.equals(getString(R.string.select_e))) {
                        checkBox = (CheckBox) findViewById(R.id.checkBoxE);
                    }

                    if (checkBox != null) {
                        checkBox.setChecked(true);
                    }
                }
                break;
            default:
                break;
        }

        // Reached only through the breaks, that is, when the state was fully restored.
        m_ButtonPost.setEnabled(true);
    }

    /**
     * 切换问题
     */
    private void switchQuestion(int index) {
        // Replaces the whole content view with the layout for the question's type and calls the
        // base init so its views are bound again, then looks up this layout's own views. An
        // unknown type maps to 0 and leaves the screen unchanged. The counter uses m_nIndex rather
        // than index, so callers pass m_nIndex; index 2 of 10 reads "3 / 10".
        AnswerSheet answerSheet = m_AnswerSheets.get(index);

        int nLayoutId = getViewByQuestType(answerSheet.getQuesType());
        if (nLayoutId != 0) {
            super.setContentView(nLayoutId);
            super.init();

            m_LinearLayoutResult = (LinearLayout) findViewById(R.id.homework_result);
            m_TextViewResult = (TextView) findViewById(R.id.textViewResult);
            m_ButtonModeSwitch = (Button) findViewById(R.id.buttonModeSwitch);
            m_ButtonModeSwitch.setBackgroundResource(R.drawable.btn_mode_graffiti_selector);

            m_TextViewLimitTime = (TextView) findViewById(R.id.textViewLimitTimer);
            m_TextViewTimer = (TextView) findViewById(R.id.textViewTimer);
            viewLimitTimer(answerSheet.getDuration());
            viewUseTimer();

            m_TextViewFullScore = (TextView) findViewById(R.id.textViewFullScore);
            m_EditTextScore = (EditText) findViewById(R.id.editTextScore);

            // Empties the old area so the shared counter and buttons can be added to the new one
            // without a parent clash.
            if (m_LayoutSwitchArea != null) {
                m_LayoutSwitchArea.removeAllViews();
            }
            String strTextCount = String.format("%d / %d", m_nIndex + 1, m_nCount);
            m_LayoutSwitchArea = (LinearLayout) findViewById(R.id.layoutSwitchArea);
            m_TextViewCount.setText(strTextCount);
            m_LayoutSwitchArea.addView(m_TextViewCount, m_ParamsTextView);
            m_LayoutSwitchArea.addView(m_ButtonPrevious, m_ParamsButton);
            m_LayoutSwitchArea.addView(m_ButtonNext, m_ParamsButton);

            String strImageId;
            if (answerSheet.getQuesType() == 0) {
                strImageId = answerSheet.getRcImageId();
            } else {
                strImageId = answerSheet.getImageId();
            }

            // The background is set only when the downloaded picture is already on disk; otherwise
            // a later DOWN_FINISHED for this question rebuilds it.
            if (strImageId != null && strImageId.length() != 0) {
                String strFileName = strImageId + AppConst.FileNameConfig.EXT_NAME_IMAGE;
                strFileName = ComFunction.getHomeworkPath(m_Context, AppConst.Common.HOMEWORK_APP_NAME, m_strTaskDate, strFileName);
                File file = new File(strFileName);
                if (file.exists()) {
                    setPaintBackground(strFileName);
                }

                //播放原音
                m_LayoutPlayOrginal = (LinearLayout) findViewById(R.id.layoutPlayOrginal);
                m_ButtonPlayOrginal = (Button) findViewById(R.id.buttonPlayOrginal);
                String strMediaId = answerSheet.getMediaId();
                if (strMediaId != null && strMediaId.length() > 0) {
                    m_LayoutPlayOrginal.setVisibility(View.VISIBLE);
                }

                //学生录音
                m_LayoutPlayStudent = (LinearLayout) findViewById(R.id.layoutPlayStudent);
                m_ButtonPlayStudent = (Button) findViewById(R.id.buttonPlayStudent);
                strMediaId = answerSheet.getReMediaId();
                if (strMediaId != null && strMediaId.length() > 0) {
                    m_LayoutPlayStudent.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Maps types 0 to 3 to subjective, judge, single-choice and multi-choice layouts; any other
     * value returns 0.
     */
    private int getViewByQuestType(int nQuestType) {
        int nResource = 0;
        switch (nQuestType) {
            case 0:
                nResource = R.layout.activity_homework_subjective;
                break;
            case 1:
                nResource = R.layout.activity_homework_judge;
                break;
            case 2:
                nResource = R.layout.activity_homework_single_sel;
                break;
            case 3:
                nResource = R.layout.activity_homework_multi_sel;
                break;
        }
        return nResource;
    }

    /**
     * 设置paintview当前照片文件
     */
    private void setPaintBackground(String strFileName) {
        // BitmapFactory.decodeFile returns null for a file it cannot decode; postInvalidate queues
        // a redraw.
        Bitmap backImage = BitmapFactory.decodeFile(strFileName);
        m_PaintView.setBackgroundImage(backImage);
        m_PaintView.postInvalidate();

    }

    /**
     * The label is built from the question's duration and then hidden, as is the timer in
     * viewUseTimer.
     */
    private void viewLimitTimer(int limittime) {
        if (m_TextViewLimitTime != null) {
            String strUnit = getString(R.string.common_unit_second);
            String strTimeLabel = getString(R.string.homework_reply_limittime);
            String strMsg = String.format("%s\n%s%s",
                    strTimeLabel, ComFunction.formatTime(limittime), strUnit);
            m_TextViewLimitTime.setText(strMsg);

            // 隐藏限时信息
            m_TextViewLimitTime.setVisibility(View.GONE);
        }
    }

    private void viewUseTimer() {
        if (m_TextViewTimer != null) {
            // 隐藏答题计时
            m_TextViewTimer.setVisibility(View.GONE);
        }
    }

    /**
     * 重复播放
     */
    private void playMedia(String strFileName) {
        // Turns a media id into the local file id + audio extension under the task-date folder,
        // and plays it only if that file exists; otherwise it does nothing. prepare runs
        // synchronously. On failure the player is released and the error is shown. While playing,
        // both play buttons show the normal sound icon, and stopPlay sets them back.
        if (strFileName == null || strFileName.length() == 0) {
            return;
        }

        // 播放
        strFileName = strFileName + AppConst.FileNameConfig.EXT_NAME_AUDIO;
        strFileName = ComFunction.getHomeworkPath(m_Context, AppConst.Common.HOMEWORK_APP_NAME, m_strTaskDate, strFileName);
        File file = new File(strFileName);
        if (file.exists()) {
            try {
                m_MediaPlayer = new MediaPlayer();
                m_MediaPlayer.setDataSource(strFileName);
                m_MediaPlayer.setOnCompletionListener(m_OnCompletionListener);
                m_MediaPlayer.prepare();
                m_MediaPlayer.start();
                m_bPlaying = true;

                m_ButtonPlayOrginal.setBackgroundResource(R.drawable.sound_normal);
                m_ButtonPlayStudent.setBackgroundResource(R.drawable.sound_normal);

            } catch (Exception ex) {
                if (m_MediaPlayer != null) {
                    m_MediaPlayer.release();
                    m_MediaPlayer = null;
                }
                String strFailedMessage = getString(R.string.repeat_play_failed);
                ComFunction.showError(m_Context, strFailedMessage, ex.toString());
            }
        }
    }

    /**
     * 停止播放
     */
    private void stopPlay() {
        // The flag is cleared first. The button null checks cover being called before any layout
        // with play buttons was shown, for example from onDestroy. Called on completion,
        // navigation, post and destroy.
        m_bPlaying = false;

        if (m_ButtonPlayOrginal != null) {
            m_ButtonPlayOrginal.setBackgroundResource(R.drawable.sound_click);
        }
        if (m_ButtonPlayStudent != null) {
            m_ButtonPlayStudent.setBackgroundResource(R.drawable.sound_click);
        }

        if (m_MediaPlayer != null) {
            m_MediaPlayer.stop();
            m_MediaPlayer.release();
            m_MediaPlayer = null;
        }
    }

    /**
     * 上一题
     */
    private View.OnClickListener onPreviousClick = new View.OnClickListener() {
        // Release and stop happen at once; saving, moving and rebuilding run
        // SWITCH_QUESTION_WAIT_TIME ms later. The save must come before the index changes so it
        // lands on the question being left. On the first question the index clamps to 0 and that
        // question is rebuilt.
        @Override
        public void onClick(View v) {
            if (m_nCount == 0) {
                return;
            }

            releaseData();
            if (m_bPlaying) {
                stopPlay();
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!m_bPost) {
                        saveAnswer();
                    }

                    m_nIndex = m_nIndex - 1;
                    if (m_nIndex < 0) {
                        m_nIndex = 0;
                    }

                    switchQuestion(m_nIndex);
                    try {
                        loadAnswer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setData();
                }
            }, SWITCH_QUESTION_WAIT_TIME);
        }
    };

    /**
     * Delay in milliseconds before a question switch runs, used by both navigation handlers.
     */
    private final int SWITCH_QUESTION_WAIT_TIME = 30;

    /**
     * 下一题
     */
    private View.OnClickListener onNextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_nCount == 0) {
                return;
            }
            releaseData();
            if (m_bPlaying) {
                stopPlay();
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!m_bPost) {
                        saveAnswer();
                    }

                    // On the last question the index is clamped back: with 5 questions, index 4
                    // becomes 5 and then 4 again.
                    m_nIndex = m_nIndex + 1;
                    if (m_nIndex >= m_nCount) {
                        m_nIndex = m_nCount - 1;
                    }

                    switchQuestion(m_nIndex);
                    try {
                        loadAnswer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    setData();
                }
            }, SWITCH_QUESTION_WAIT_TIME);
        }
    };

    /**
     * 书写切换
     */
    public void onButtonModeSwitchClick(View v) {
        // Toggles between scrolling and drawing. When scrolling was off it is now on and the
        // scroll icon is shown, and the reverse when it was on.
        boolean bScroll = m_PaintView.isScroll();
        m_PaintView.setScroll(!bScroll);

        int nResource;
        if (!bScroll) {
            nResource = R.drawable.btn_mode_scroll_selector;
        } else {
            nResource = R.drawable.btn_mode_graffiti_selector;
        }

        m_ButtonModeSwitch.setBackgroundResource(nResource);
    }

    /**
     * 播放结束
     */
    private MediaPlayer.OnCompletionListener m_OnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            stopPlay();
        }
    };

    /**
     * One button both starts and stops. Because m_bPlaying is shared, pressing it while the
     * student recording plays stops that playback instead of starting the original.
     */
    public void onButtonPlayOrginalClick(View v) {
        if (!m_bPlaying) {
            AnswerSheet answerSheet = m_AnswerSheets.get(m_nIndex);
            String strFileName = answerSheet.getMediaId();
            playMedia(strFileName);
        } else {
            stopPlay();
        }


    }

    /**
     * Plays the student's recording by its id, or stops any playback already running.
     */
    public void onButtonPlayStudentClick(View v) {
        if (!m_bPlaying) {
            AnswerSheet answerSheet = m_AnswerSheets.get(m_nIndex);
            String strFileName = answerSheet.getReMediaId();
            playMedia(strFileName);
        } else {
            stopPlay();
        }

    }


    /**
     * Runs after loadAnswer: subjective drawing is aligned to the top, and the paint view is
     * disabled for the objective types.
     */
    private void setData() {
        AnswerSheet answerSheet = m_AnswerSheets.get(m_nIndex);
        switch (answerSheet.getQuesType()) {
            case 0://主观题
                m_PaintView.setVerticalAlign(AppConst.GraffitiConfig.VERTICAL_TOP);
                break;
            case 1://判断
                m_PaintView.setEnabled(false);
                break;
            case 2://单选项
                m_PaintView.setEnabled(false);
                break;
            case 3://多选项
                m_PaintView.setEnabled(false);
                break;
        }
    }

    /**
     * Saves the current question, then builds the upload. Only subjective questions are added to
     * the subjectives list, and the objective score comes from m_ReplaySheet. The co-image and
     * co-media fields receive the local file names that saveAnswer stored, so a question never
     * saved has null there. The upload is broadcast on prefix + action, added to the cache, and
     * the screen closes MSGBOX_WAITTIME later.
     */
    private void postAnswer() {
        releaseData();
        if (m_bPlaying) {
            stopPlay();
        }
        saveAnswer();

        // 上传的数据
        TeacReplay teacReplay = new TeacReplay();
        teacReplay.setReSheetId(m_strSheetId);
        teacReplay.setSubjectCode(m_ReplaySheet.getSubjectCode());
        teacReplay.setClassCode(m_ReplaySheet.getClassCode());
        teacReplay.setTaskDate(m_nTaskDate);
        teacReplay.setDuration(m_ReplaySheet.getLimitTime());
        teacReplay.setElapSpan(m_ReplaySheet.getAnswerTime());
        teacReplay.setObjectScore(m_ReplaySheet.getObjectiveScore());
        teacReplay.setReplier(m_ReplaySheet.getReplier());
        teacReplay.setCorrecter(AsApp.Homework.Identity.getUserCode());

        TeacReplaySubjectives teacReplaySubjectives = teacReplay.getSubjectives();

        for (int i = 0; i < m_nCount; i++) {
            AnswerSheet answerSheet = m_AnswerSheets.get(i);

            if (answerSheet.getQuesType() == 0) {
                // 只上传主观题
                TeacReplaySubjective teacReplaySubjective = new TeacReplaySubjective();
                teacReplaySubjective.setReQuestionId(answerSheet.getReQuestionId());
                teacReplaySubjective.setReImageId(answerSheet.getRcImageId());
                teacReplaySubjective.setCoImageId(answerSheet.getImageFileName());
                teacReplaySubjective.setCoMediaId(answerSheet.getMediaFileName());
                teacReplaySubjective.setScore(answerSheet.getScore());

                teacReplaySubjectives.add(teacReplaySubjective);
            }
        }

        // 通知上传作业
        String prefix = AppConst.BroadcastConfig.BROADCAST_PREFIX;
        String action = AppConst.BroadcastConfig.HOMEWORK_UPLOAD;

        Intent intent = new Intent(prefix + action);
        intent.putExtra(AppConst.IntentDataKey.CLASS_CODE, m_strClassCode);
        intent.putExtra(AppConst.IntentDataKey.REPLY_SHEET_INDEX, m_nReplySheetIndex);
        intent.putExtra(AppConst.IntentDataKey.SHEET, teacReplay);
        sendBroadcast(intent);

        // 保存到缓存中
        AsApp.Homework.TeacReplaysCache.add(teacReplay);

        // 提示提交成功并关闭页面
        String strMessage = getResources().getString(R.string.common_post_successed);
        ComFunction.MsgBox(m_Context, strMessage);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, AppConst.Common.MSGBOX_WAITTIME);
    }

    /**
     * Runs the base handler first. A second press while posting is already set locks the paint
     * view and controls. Otherwise m_bPost is set before the dialog appears. OK posts, and Cancel
     * clears m_bPost and re-enables editing and the post button.
     */
    @Override
    public void onButtonPostClick(View v) {
        super.onButtonPostClick(v);
        if (m_bPost) {
            m_bEnabled = false;
            m_PaintView.setEnabled(false);
            setControlEnabled(false);
        } else {
            m_bPost = true;
            String strTitle = getString(com.jalvodor.homework.lib.R.string.app_name);
            String strMessagePost = getString(R.string.common_post_confirm);
            String strButtonYes = getString(R.string.common_button_yes);
            String strButtonNo = getString(R.string.common_button_no);
            new ConfirmDialog(this) {
                @Override
                protected void onOkClick() {
                    postAnswer();
                }

                @Override
                protected void onCancelClick() {
                    m_bPost = false;
                    m_bEnabled = true;
                    m_ButtonPost.setEnabled(true);

                    setControlEnabled(true);
                }
            }.show(strMessagePost, strTitle, strButtonYes, strButtonNo);
        }
    }

}
