/*
 * Shows one game's detail screen, keyed by a gid string that the launching intent carries.
 * onCreate builds the views and the four-page pager, then requests the game detail. When the
 * detail arrives it fills the header, tab badges and benefit tags, posts the response on EventBus
 * and syncs the download button with any OkDownload task stored under the gid. The download
 * button's visible text doubles as its state: a click reads it to decide whether to pause, open,
 * resume, start or install, and GameDownloadListener keeps the text current from progress
 * callbacks. When the intent carries a "book" extra, the same button sends a booking request
 * instead and the download path is skipped.
 */
package com.valvanex.cczhushou.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.valvanex.cczhushou.R;
import com.valvanex.cczhushou.dialog.CommentDialog;
import com.valvanex.cczhushou.dialog.ShareDialog;
import com.valvanex.cczhushou.domain.ABResult;
import com.valvanex.cczhushou.domain.ApkModel;
import com.valvanex.cczhushou.domain.GameDetail;
import com.valvanex.cczhushou.domain.NewDownloadBean;
import com.valvanex.cczhushou.domain.WriteCommentResult;
import com.valvanex.cczhushou.fragment.BaseFragmentAdapter;
import com.valvanex.cczhushou.fragment.CommentsFragment;
import com.valvanex.cczhushou.fragment.GameDealFragment;
import com.valvanex.cczhushou.fragment.GameDetailsNewServerFragment;
import com.valvanex.cczhushou.fragment.GameIntroduceFragment;
import com.valvanex.cczhushou.network.GetDataImpl;
import com.valvanex.cczhushou.network.HttpUrl;
import com.valvanex.cczhushou.network.NetWork;
import com.valvanex.cczhushou.network.OkHttpClientManager;
import com.valvanex.cczhushou.util.APPUtil;
import com.valvanex.cczhushou.util.LogUtils;
import com.valvanex.cczhushou.util.MyApplication;
import com.valvanex.cczhushou.util.Util;

import java.io.File;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * One listener serves every clickable view, and onClick tells them apart by view id.
 */
public class GameDetailsLIActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 开始这个Activity
     *
     * @param context
     * @param gid     在服务器上的id号
     */
    public static void startSelf(Context context, String gid) {
        // The "gid" extra key must match the key that onCreate reads back.
        Intent intent = new Intent(context, GameDetailsLIActivity.class);
        intent.putExtra("gid", gid);
        context.startActivity(intent);
    }

    /**
     * Holds the activity itself so the anonymous callbacks can show toasts, load images and build
     * intents.
     */
    private Context context;

    /**
     * Stays null until a successful detail response, and several handlers return early while it is
     * null.
     */
    private GameDetail mGameDetail;

    private TextView number_answer, number_player;

    private LinearLayout llBenefit;

    private RelativeLayout mLayoutDownload, headlayout;
    private ProgressBar mProgressDownload;
    private TextView mTextViewDownload;
    private ImageView ivShare;
    private ImageView ivDownload;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Toolbar toolbar;
    private ImageView ivGame;
    private String gid;     //网络上获取的数据都是基于这个gid来进行的
    /**
     * Request code sent with the unknown-sources settings screen opened by doNeedPermissionAction.
     */
    private static final int REQUEST_INSTALL_PERMISSION = 10086;
    private String gameName = "";   //传给GameDealFragment
    private String notice = "";
    private TextView mTvGameName, mTvDescribe;
    private String gameImage;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private BaseFragmentAdapter mAdapter;

    private AppBarLayout appBarLayout;
    private CardView cv_answer;
    /**
     * Titles in pager order: details, server openings, trading, comments. initTab puts count
     * badges only on indices 2 and 3.
     */
    private String[] tabName = {"详情", "开服", "交易", "评论"};

    /**
     * Set from the "book" extra. While true, the download views book the game and updateUIDownload
     * leaves the button text untouched.
     */
    private boolean booking = false;
    private ImageView iv_write, ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);
        context = this;
        // Loading starts before initView because initView fires the detail request, and both of
        // its callbacks call dissLoading.
        showLoading();
        Intent intent = getIntent();
        gid = intent.getStringExtra("gid");
        LogUtils.e("康康gid:" + gid);  //intent传进来的gid
        initView();
        APPUtil.settoolbar(getWindow(), this);
        // Booking mode: a value of "1" means the game is already booked, and any other value shows
        // the booking label.
        if (getIntent().getStringExtra("book") != null) {
            booking = true;
            String txt = getIntent().getStringExtra("book").equals("1") ? "已预约" : "预约";
            mTextViewDownload.setText(txt);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the button when the screen comes back, for example after the download list
        // screen. Before the detail arrives this returns early.
        updateUIDownload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    private void initView() {
        cv_answer = findViewById(R.id.cv_answer);
        cv_answer.setOnClickListener(this);
        number_answer = findViewById(R.id.number_answer);
        number_player = findViewById(R.id.number_player);
        mLayoutDownload = findViewById(R.id.layout_download);
        mLayoutDownload.setOnClickListener(this);

        headlayout = (RelativeLayout) findViewById(R.id.head_layout);      //头部布局
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingtoolbar);
        mProgressDownload = findViewById(R.id.progress_download);
        // A range of 10000 gives hundredth-of-a-percent steps. For example, fraction 0.4567
        // becomes progress 4567.
        mProgressDownload.setMax(10000);
        mProgressDownload.setOnClickListener(this);
        mTextViewDownload = findViewById(R.id.text_download);
        mTextViewDownload.setOnClickListener(this);
        mTvGameName = findViewById(R.id.detail_game_name);
        mTvDescribe = findViewById(R.id.detail_game_describe);
        toolbar = (Toolbar) findViewById(R.id.game_detail_toolbar);
        ivGame = findViewById(R.id.game_details_iv);
        ivBack = findViewById(R.id.tv_back);
        iv_write = findViewById(R.id.gamedetail_iv_comment);
        iv_write.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivShare = (ImageView) findViewById(R.id.gamedetail_iv_share);
        ivShare.setOnClickListener(this);
        ivDownload = findViewById(R.id.gamedetail_iv_download);
        ivDownload.setOnClickListener(this);
        llBenefit = findViewById(R.id.ll_benefit);
        viewPager = (ViewPager) findViewById(R.id.vp_game_details);

        viewPager.setCurrentItem(0);
        // A limit of 4 covers the three neighbours of any of the four pages, so every page
        // fragment stays alive while swiping.
        viewPager.setOffscreenPageLimit(4);
        initData();      //请求游戏详情
        appBarLayout = findViewById(R.id.game_detail_appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is 0 when the header is fully expanded and grows more negative as it
                // collapses. With a 300px header the threshold is -200, so the game name appears
                // once the offset reaches -200 or lower, and the title is cleared otherwise.
                if (i <= -(headlayout.getHeight() / 1.5)) {              //当滑到一定比例时候显示游戏名称
                    if (mGameDetail != null) {
                        if (mGameDetail.getC() != null) {
                            collapsingToolbarLayout.setTitle(mGameDetail.getC().getGamename());
                        }
                    }
                } else {
                    collapsingToolbarLayout.setTitle("");
                }

            }
        });
        // Fragments must be added in the same order as tabName, because titles and badges are
        // matched by index.
        mAdapter = new BaseFragmentAdapter(this);
        mAdapter.setTitle(tabName);
        mAdapter.addFragment(GameIntroduceFragment.getInstance(gid));
        mAdapter.addFragment(GameDetailsNewServerFragment.getInstance(gid));
        mAdapter.addFragment(GameDealFragment.getInstance(gameName));
        mAdapter.addFragment(CommentsFragment.getInstance(gid));
        viewPager.setAdapter(mAdapter);
    }

    /**
     * Called only from the successful detail response, after mGameDetail is set, because every
     * badge reads mGameDetail.getC().
     */
    private void initTab() {    //为每个标签设置自定义布局，并显示评论数和交易数
        tabLayout = findViewById(R.id.tab);
        tabLayout.setupWithViewPager(viewPager);       //绑定了viewpager里的几个页

        // The bound of 4 matches the four pages added in initView.
        for (int i = 0; i < 4; ++i) {                  //多个标签
            TabLayout.Tab tab = tabLayout.getTabAt(i);            //取出每个标签
            if (tab != null) {                                  //如果有的话，这个标签设置了布局，在这个布局里，需要获取他的textView和number
                tab.setCustomView(R.layout.game_tab_custom_view);
                ((TextView) tab.getCustomView()
                        .findViewById(R.id.text))                       //标签布局的textView
                        .setText(mAdapter.getPageTitle(i));             //标签布局的textView赋值
                TextView number = tab.getCustomView().findViewById(R.id.number);           //标签标题布局的number得到

                // Counts above 99 show "99+", so 150 shows "99+" while 42 shows "42". A zero count
                // hides the badge, and tabs 0 and 1 hide theirs every time.
                if (i == 3 && mGameDetail.getC().getCommentsnum() != 0) {      //评论数
                    if (mGameDetail.getC().getCommentsnum() > 99) {
                        number.setText("99+");
                    } else {
                        number.setText(String.valueOf(mGameDetail.getC().getCommentsnum()));      //设置评论数
                    }
                } else if (i == 2 && mGameDetail.getC().getDealnum() != 0) {    //交易数
                    if (mGameDetail.getC().getDealnum() > 99) {
                        number.setText("99+");
                    } else {
                        number.setText(String.valueOf(mGameDetail.getC().getDealnum()));
                    }
                } else {
                    number.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 网络通信 获取数据
     */
    private void initData(){

        // Sends the gid together with the device fields kept in MyApplication. The callback drives
        // all of the screen's later setup.
        NetWork.getInstance().getGameDetailsUrl(gid, MyApplication.imei, MyApplication.phoneType, new OkHttpClientManager.ResultCallback<GameDetail>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request only ends the loading state. The header stays empty and
                // mGameDetail stays null.
                dissLoading();
            }

            @Override
            public void onResponse(GameDetail response) {
                // A missing body leaves mGameDetail null, so download and answer clicks keep doing
                // nothing.
                if(response == null || response.getC() == null){
                    Toast.makeText(context, "获取游戏信息失败", Toast.LENGTH_SHORT).show();
                    dissLoading();
                    return;
                }
                mGameDetail = response;
                setSupportActionBar(toolbar);
                gameName = mGameDetail.getC().getGamename();
                mTvGameName.setText(gameName);
                notice = response.getC().getGamenotice();
                gameImage = response.getC().getPic1();
                // Replaces the intent's gid with the server's id. From here on, download task
                // keys, booking, sharing and comments all use this value.
                gid = response.getC().getId();

                // Fills an HTML-capable string resource with the download count and renders it as
                // styled text.
                number_player.setText(
                        Html.fromHtml(
                                getResources()
                                        .getString(R.string.player_number,
                                                "" + response.getC().getDownloadnum())));

                number_answer.setText(
                        Html.fromHtml(
                                getResources()
                                        .getString(
                                                R.string.number_ask_answer,
                                                "" + response.getC().getAsknum(),
                                                "" + response.getC().getAnswernum())));

                String desc = "";
                if(response.getC().getTypeword() != null){
                    desc = response.getC().getTypeword();
                }

                // Joins type and size, for example "RPG" and "1.2G" give "RPG · 1.2G". A null type
                // leaves the text starting with the separator.
                mTvDescribe.setText(desc + " · " + response.getC().getGamesize());
                // A failed image load is swallowed so the rest of the setup still runs.
                try{  // 捕获异常, 不处理
                    Glide.with(context)
                            .load(Uri.parse(mGameDetail.getC().getPic1()))
                            .into(ivGame);
                } catch (Exception e){

                }
                initTab();       //取到游戏数据后设置tab布局
                if(mGameDetail.getC().getFuli() != null){
                    List<String> fuli = mGameDetail.getC().getFuli();
                    // Shows at most three benefit tags. With five entries only the first three are
                    // added.
                    int length = fuli.size() > 3 ? 3 : fuli.size();
                    for(int i = 0; i < length; i++){
                        addBenefitWord(i, fuli.get(i), llBenefit);
                    }
                }
                // Broadcasts the detail so EventBus subscribers, such as the page fragments, can
                // read the loaded game.
                EventBus.getDefault().post(response);
                updateUIDownload();     //游戏详情布局完成后，更新下载按钮状态
                // The "isDeal" extra opens the trading tab. This must come after initTab, which is
                // where tabLayout is looked up.
                boolean isJump2Deal = getIntent().getBooleanExtra("isDeal", false);
                if (isJump2Deal) {
                    tabLayout.getTabAt(2).select();
                }
                dissLoading();

            }
        });
    }


    /**
     * 添加福利
     *
     * @param index     第几个
     * @param word      文本内容
     * @param container 放在哪里
     */
    private void addBenefitWord(int index, String word, ViewGroup container) {
        // The view is inflated without a parent, so its layout params come from container.addView.
        // The later cast to LinearLayout.LayoutParams relies on the container being a LinearLayout
        // such as llBenefit.
        View view = LayoutInflater.from(this).inflate(R.layout.benefit_word, null);
        TextView tvBenefit = view.findViewById(R.id.tv);
        tvBenefit.setText(word);
        // Indices 0, 1 and 2 each get their own background, and larger indices would repeat the
        // cycle.
        switch (index % 3) {
            case 0:
                tvBenefit.setBackgroundResource(R.drawable.benefit_bg_1);
                break;
            case 1:
                tvBenefit.setBackgroundResource(R.drawable.benefit_bg_2);
                break;
            case 2:
                tvBenefit.setBackgroundResource(R.drawable.benefit_bg_3);
                break;
            default:
                tvBenefit.setBackgroundResource(R.drawable.benefit_bg_primary);
                break;
        }
        container.addView(tvBenefit);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvBenefit.getLayoutParams();
        // The margin value is in raw pixels, not dp.
        layoutParams.rightMargin = 10;
        tvBenefit.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.layout_download:
            case R.id.progress_download:
            case R.id.text_download:
                // All three parts of the download button share one action, chosen by booking mode.
                if(booking){
                    bookGame();
                } else {
                    onClickDownload();
                }
                break;
            case R.id.gamedetail_iv_download:
                startActivity(new Intent(this, GameDownloadActivity.class));
                break;
            case R.id.gamedetail_iv_share:
                // Sharing needs a login. The shared link joins the release base URL, the gid and
                // the agent id.
                if (MyApplication.isLogined) {
                    new ShareDialog(this)
                            .setTitle(gameName)
                            .setDescribe(notice)
                            .setImgUrl(gameImage)
                            .setUrl(HttpUrl.URL_RELEASE + "welcome/jump?gid=" + gid + "&ag="
                                    + APPUtil.getAgentId(context))
                            .show();
                } else {
                    Util.skip(this, LoginActivityOld.class);
                }
                break;
            case R.id.gamedetail_iv_comment:
                // Writing a comment needs a login. The dialog hands the typed text to
                // sendComments.
                if(MyApplication.isLogined){
                    new CommentDialog(this)
                            .setListener(new CommentDialog.OnListener() {
                                @Override
                                public void onConfirm(String content) {
                                    sendComments(content);
                                }
                            })
                            .show();
                } else {
                    Intent intent = new Intent(context, LoginActivityOld.class);
                    startActivity(intent);
                }
                break;
            case R.id.cv_answer:
                // The answer card ignores taps until the detail has loaded.
                if (mGameDetail == null) {
                    return;
                }
                Intent answerIntent = new Intent(context, AnswerActivity.class);
                answerIntent.putExtra("gid", gid);
                // Posted sticky so AnswerActivity can still receive the detail after it starts,
                // even though the event is sent before it exists.
                EventBus.getDefault().postSticky(mGameDetail);
                startActivity(answerIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 预约游戏
     */
    private void bookGame(){
        // A result with A equal to "1" marks the game as booked. The server message in B is shown
        // either way.
        NetWork.getInstance()
                .bookingGame(gid, new OkHttpClientManager.ResultCallback<ABResult>(){

                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(ABResult response) {
                        if(response == null){
                            return;
                        }
                        Toast.makeText(context, response.getB(), Toast.LENGTH_SHORT).show();
                        if("1".equals(response.getA())){
                            mTextViewDownload.setText("已预约");
                        }
                    }
                });
    }

    /**
     * 发送评论
     * @param content 评论信息
     */
    private void sendComments(final String content) {
        // Only an exactly empty string is rejected, so whitespace-only text is still sent.
        if("".equals(content)){
            Util.toast(this, "文章内容不能为空");
            return;
        }
        // The send call runs in doInBackground, off the main thread. onPostExecute then shows the
        // server's message on the main thread.
        AsyncTask<Void, Void, WriteCommentResult> task = new AsyncTask<Void, Void, WriteCommentResult>() {

            @Override
            protected WriteCommentResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(context).sendCommentUrl(gid, "0", content);
            }

            @Override
            protected void onPostExecute(WriteCommentResult result) {
                super.onPostExecute(result);
                if(result == null){
                    return;
                }
                Util.toast(context, result.getB());
            }
        };
        task.execute();
    }

    private void updateUIDownload() {
        // In booking mode the button keeps its booking text, and before the detail arrives there
        // is no game to match a task against.
        if(booking){
            return;
        }
        if (mGameDetail == null) {
            return;
        }
        DownloadTask task = OkDownload.getInstance().getTask(gid);
        if (task != null) {
            // Draws the stored state right away. A listener is registered only for a running task,
            // so later callbacks keep the button moving.
            updateProgress(task.progress);       //如果存在下载任务，更新一下进度(先主动调用，再注册给下面，供自动调用)
            if (task.progress.status == Progress.LOADING) {
                task.register(new GameDownloadListener(gid));   //注册进度监听
            }
        } else {
            // With no task the bar is drawn full and the button offers a fresh download.
            mProgressDownload.setProgress(10000);
            mTextViewDownload.setText("下载");
        }
    }

    private void updateProgress(Progress progress) {
        // extra1 holds the ApkModel that createDownloadTask attached, and the FINISH branch reads
        // its package name.
        ApkModel apkModel = (ApkModel) progress.extra1;     //下载用的模型
        mProgressDownload.setProgress((int) (progress.fraction * 10000));   //从0到10000进度条 fraction是现在的下载size/总下载size
        switch (progress.status) {
            case Progress.NONE:     //进度无，显示继续下载
                mTextViewDownload.setText("继续下载");
                break;
            case Progress.PAUSE:    //下载中途暂停
                mTextViewDownload.setText("继续下载");
                break;
            case Progress.ERROR:
                mTextViewDownload.setText("继续下载");
                break;
            case Progress.LOADING:
                // Shows the percentage with two decimals, so fraction 0.4567 prints as 45.67%.
                mTextViewDownload.setText(String.format("已下载%.2f%%", progress.fraction * 100));
                break;
            case Progress.WAITING:
                mTextViewDownload.setText("等待");
                break;
            case Progress.FINISH:
                // A finished download shows "open" if the package is installed, or "install" if
                // the apk file is still on disk. Otherwise the stale task is removed and the
                // button goes back to "download".
                if (APPUtil.isAPPInstalled(this, apkModel.packagename)) {
                    mTextViewDownload.setText("打开");
                } else if (APPUtil.isApkFileExit(progress.filePath)) {        //安装包存在
                    mTextViewDownload.setText("安装");
                } else {                    //应用不存在安装包也不存在,删除本地记录
                    OkDownload.getInstance().removeTask(gid);     //删除下载任务
                    mTextViewDownload.setText("下载");
                }
                break;
            default:
                break;
        }
    }

    private void onClickDownload() {    //根据当前按钮文本暂停下载或打开应用，再进入相应的下载流程
        if (mGameDetail == null) {
            return;
        }
        String downloadText = mTextViewDownload.getText().toString();        //当前按钮文本
        // A running or waiting task is paused. This relies on a task existing under the gid, which
        // holds whenever updateProgress produced these texts.
        if (downloadText.contains("已下载") || downloadText.equals("等待")) {
            OkDownload.getInstance().getTask(gid).pause();
        } else if (downloadText.equals("打开")) {
            try {
                APPUtil.openOtherApp(this, mGameDetail.getC().getApkname());        //如果是打开的状态，直接进入打开流程
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The text read before pausing or opening matches none of the labels
        // doNeedPermissionAction checks, so only "download", "continue" and "install" go further.
        doNeedPermissionAction(downloadText);        //按当前文本进入相应的下载流程
    }

    /**
     * download file
     */
    private void createDownloadTask(String url) {
        try {
            if (url != null) {
                ApkModel apk = new ApkModel();
                // The model is stored on the task as extra1, which lets updateProgress find the
                // package name later, even across screens.
                apk.id = mGameDetail.getC().getId();
                apk.name = mGameDetail.getC().getGamename();
                apk.packagename = mGameDetail.getC().getApkname();      //当下载完之后，需要用包名才能打开
                apk.iconUrl = mGameDetail.getC().getPic1();
                apk.url = url;
                GetRequest<File> request = OkGo.get(apk.url);
                // The task is keyed by gid, which is how getTask finds it again. save persists the
                // record before the listener is registered and the download starts.
                OkDownload.request(gid, request)     //下载任务
                        .priority(apk.priority)
                        .extra1(apk)
                        .save()
                        .register(new GameDownloadListener(gid))
                        .start();
            } else {
                // A null URL only shows a toast. Any exception while building the task is logged
                // and no task is created.
                Toast.makeText(context, "下载地址不存在", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    private void doNeedPermissionAction(String downloadText) {   //获取下载文本，进入相应的下载流程（根据现在所处的状态）
        if (downloadText.equals("下载")) {
            startDownload();
        } else if (downloadText.equals("继续下载")) {    //恢复已有的下载任务
            // Resuming reuses the stored task and attaches a fresh listener bound to this
            // activity.
            OkDownload.getInstance().getTask(gid)
                    .register(new GameDownloadListener(gid)).start();
        } else if (downloadText.equals("安装")) {
            // 先获取是否有安装未知来源应用的权限
            boolean haveInstallPermission = true;
            // Only Android 8.0 and later have a per-app unknown-sources permission. Older versions
            // are treated as already allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            }
            if (haveInstallPermission) {
                // 获取存储地址
                DownloadTask task = OkDownload.getInstance().getTask(gid);
                // 安装中
                APPUtil.installApk(this, new File(task.progress.filePath));
            } else {
                Toast.makeText(context, "请授予盒子安装未知来源应用的权限", Toast.LENGTH_SHORT).show();
                // Opens the unknown-sources settings page for this app's own package so the user
                // can grant the permission.
                Uri packageURI = Uri.parse("package:" + "com.valvanex.cczhushou");
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, REQUEST_INSTALL_PERMISSION);
            }
        }
    }

    private void startDownload() {
        if (mGameDetail != null) {
            Toast.makeText(context, "正为主人准备专属安装包哦~稍后将自动下载~", Toast.LENGTH_LONG).show();
            // All three download views are disabled so repeated taps cannot start several requests
            // while the URL is fetched. Every branch below turns them back on.
            mProgressDownload.setClickable(false);
            mTextViewDownload.setClickable(false);
            mLayoutDownload.setClickable(false);
            // When exp_down is 1, the detail itself supplies the download URL and no second
            // request is made.
            if (mGameDetail.getC().getExp_down() == 1) {
                createDownloadTask(mGameDetail.getC().getExp_down_url());
                mProgressDownload.setClickable(true);
                mTextViewDownload.setClickable(true);
                mLayoutDownload.setClickable(true);
            } else {
                NetWork.getInstance().requestDownLoadUriNew(mGameDetail.getC().getId(),
                        APPUtil.getAgentId(context),
                        new OkHttpClientManager.ResultCallback<NewDownloadBean>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                e.printStackTrace();
                                LogUtils.e("---------------DownLoadError-----------------");
                                Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                mProgressDownload.setClickable(true);
                                mTextViewDownload.setClickable(true);
                                mLayoutDownload.setClickable(true);
                            }

                            @Override
                            public void onResponse(NewDownloadBean response) {
                                mProgressDownload.setClickable(true);
                                mTextViewDownload.setClickable(true);
                                mLayoutDownload.setClickable(true);
                                if (response == null) {
                                    return;
                                }
                                // A must be a numeric string, because parseInt throws otherwise. A
                                // negative value means refusal, and B carries the reason. Any
                                // other value means C is the download URL.
                                if (Integer.parseInt(response.getA()) < 0) {
                                    Toast.makeText(context, response.getB(), Toast.LENGTH_LONG).show();
                                } else {
                                    createDownloadTask(response.getC());
                                }
                            }
                        });
            }
        }
    }

    /**
     * Bound by tag to one gid. It relays progress to the button, launches the installer when the
     * download finishes, and only prints the exception on error.
     */
    private class GameDownloadListener extends DownloadListener {

        public GameDownloadListener(Object tag) {
            super(tag);
        }

        @Override
        public void onStart(Progress progress) {

        }

        @Override
        public void onProgress(Progress p) {
            updateProgress(p);
        }

        @Override
        public void onError(Progress p) {
            Throwable throwable = p.exception;
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }

        @Override
        public void onFinish(File file, Progress progress) {
            updateProgress(progress);
            // Hands the finished file straight to the installer, using the path recorded in the
            // progress.
            APPUtil.installApk(GameDetailsLIActivity.this, new File(progress.filePath));
        }

        @Override
        public void onRemove(Progress progress) {

        }

    }
}
