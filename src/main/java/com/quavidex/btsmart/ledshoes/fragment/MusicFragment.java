/*
 * Drives the music tab. It binds to PlayService and mirrors playback in a rotating disc, cover
 * art, a seek bar and time labels, and it forwards play, previous, next and seek actions to the
 * service. A broadcast receiver calls refreshPlayerState whenever the service announces a track
 * change, and each refresh rebuilds a Visualizer on the player's audio session. FFT captures from
 * that Visualizer are reduced to one loudness level and sent over bleManager to the lights, only
 * while music plays, music mode is on and the tab is visible. onStart binds and registers, onStop
 * undoes both, and onDestroy ends the progress loop and releases the audio effects.
 */
package com.quavidex.btsmart.ledshoes.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.ActionNames;
import app.util.ActivityUtils;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.TimeFormat;
import app.util.ToastUtils;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.activities.MainHomeActivity;
import com.quavidex.btsmart.ledshoes.activities.MusicPlaylistActivity;
import com.quavidex.btsmart.ledshoes.entity.MusicInfo;
import com.quavidex.btsmart.ledshoes.service.PlayService;
import com.quavidex.btsmart.ledshoes.widget.CircularImage;

import java.util.Arrays;
import java.util.Random;

public class MusicFragment extends BaseHomeFragment implements SeekBar.OnSeekBarChangeListener
{

    @Bind(R.id.img_play)
    ImageView imgPlay;
    @Bind(R.id.img_music_disc)
    ImageView imgDisc;
    @Bind(R.id.img_music_magnet_needle)
    ImageView imgMagnetNeedle;
    @Bind(R.id.img_head)
    CircularImage imgHead;
    @Bind(R.id.bg)
    android.widget.ImageView bg;
    @Bind(R.id.player_background)
    ImageView mCover;
    @Bind(R.id.music_seekbar)
    SeekBar mSeekBarMusic;
    @Bind(R.id.tv_startime)
    TextView tvStartime;
    @Bind(R.id.tv_endtime)
    TextView tvEndtime;


    private Animation headAnim, discAnim;
    private AudioManager audioManager;
    private Equalizer equalizer;
    private Visualizer visualizer;
    private PlayService.PlayBinder playService;//音乐播放依赖服务
    private MusicInfo currentSong;//当前的音乐对象
    private LightAudioReceiver audioReceiver;//音乐变化广播接收器
    private String artistName;
    private Intent playlistIntent;
    private Bitmap cover;
    /**
     * Set to true while the user drags the seek bar, so that progressUpdater stops moving the
     * thumb under their finger.
     */
    private boolean seeking;
    private Random random;
    private float scaleFactor;
    /**
     * Six hex digits read back from the lights when the tab becomes visible. They are passed as is
     * with every level update.
     */
    private String colorHex;

    private final int shortDelay = 50;
    private final int updateInterval = 1000; //进度1秒更新一次
    private Handler progressHandler = new Handler();
    private Handler ledHandler = new Handler();

    /**
     * pickRandomColor splits each entry into three two-character pairs, used as red, green and
     * blue.
     */
    private String colorPalette[] = { "000000", "FF0000", "FF0A00", "FFFF00", "00FF00", "0000FF", "FF00FF",
            "FF1CAE", "FFFFFF" }; // 几种颜色
    /**
     * Channel pairs sent with every brightness write. They start at FF and are replaced from
     * colorHex or from the palette.
     */
    private String redHex = "FF";
    private String greenHex = "FF";
    private String blueHex = "FF";
    private String brightness = "255";


    private boolean visible;//当前Fragment 是否显示
    private boolean blinking;// 闪烁
    private int stepCount = 0;// 闪烁步骤计数
    private int fftCount = 0;// FFT 计数

    /**
     * With fftRate at 1, fftCount alternates 0, 1, 0, 1 across captures.
     */
    private final int fftRate = 1;// FFT采样多少次获取一次
    private final int mode = 0;

    /**
     * Weighted band sum and chosen level from the previous FFT capture. applyFftData compares
     * against them to tell a rising beat from a falling one.
     */
    int lastSum = 0;
    private int lastLevel;
    int level;

    /**
     * Message 1 marks a loud beat. It restarts stepCount, flips blinking and schedules two
     * brightness writes. Message 0 dims the lights only once stepCount is above 3. random is
     * created lazily and is shared with pickRandomColor.
     */
    private Handler flashHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (random == null) {
                random = new Random();
            }

            if (msg.what == 1) {
                stepCount = 0;// 收到高声音的电平信号时，步骤从零开始
                blinking = !blinking; // 高电平切换为闪灯的状态

                flashHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // nextInt(3)+1 gives 1 to 3. With level 80 the first write is 77 to 79,
                        // and 70 ms later it is 80/4+1 = 21, so the lights flash and then fall to
                        // a dim glow.
                        int randomAdd = random.nextInt(3) + 1;// 减去一个随机数，让灯的亮度随机变化
                        bleManager.applyRgbValues(redHex, greenHex, blueHex, level - randomAdd);
                        flashHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                bleManager.applyRgbValues(redHex, greenHex, blueHex,
                                        level / 4 + 1);
                            }
                        }, 70);
                    }
                }, 50);

            }

            // When stepCount is above 3, the count goes up by one and brightness 2 is written 100
            // ms later.
            if (msg.what == 0) {
                if (stepCount > 3) {
                    stepCount++;// 低声音时，计数加一，延时后切换为低亮度
                    flashHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            bleManager.applyRgbValues(redHex, greenHex, blueHex, 2);
                        }
                    }, 100);
                }
            }
        }
    };


    /**
     * 处理进度条刷新任务
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            // The update is skipped during a drag, but the repost below still runs, so the
            // once-a-second loop keeps going.
            if (!seeking) {
                int updateProgress = playService.getPositionSeconds();
                mSeekBarMusic.setProgress(updateProgress);
                tvStartime.setText(TimeFormat.formatSeconds(updateProgress));
            }
            progressHandler.postDelayed(this, updateInterval);
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder)
        {
            playService = (PlayService.PlayBinder) iBinder;
            // A freshly bound service may have no track loaded. In that case the UI waits for the
            // ACTION_MUSIC_UPDATE broadcast to refresh.
            if (playService.isPrepared()) {
                refreshPlayerState();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {

        }
    };

    private MainHomeActivity mainActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment must be hosted by MainHomeActivity; any other host makes this cast throw
        // ClassCastException.
        mainActivity = (MainHomeActivity) context;

    }


    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_music;
    }


    @Override
    protected void setupViews(Bundle savedInstanceState)
    {
        initViews();
    }

    private void initViews()
    {
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        //设置专辑封面的大小
        ViewGroup.LayoutParams headLp = imgHead.getLayoutParams();
        // 150 dp is converted to pixels for the screen density and used as both width and height,
        // so the circular cover is square.
        headLp.width = headLp.height = DensityUtils.dpToPx(getContext(), 150);
        imgHead.setLayoutParams(headLp);
        mSeekBarMusic.setOnSeekBarChangeListener(this);
        // The seek bar stays disabled until refreshPlayerState runs with a bound service, so a
        // drag cannot reach seekToSeconds while playService is null.
        mSeekBarMusic.setEnabled(false);
        //加载唱片旋转动画
        discAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.ainma_roate_disc);
        headAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.ainma_roate_head);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        //同步状态
        bindPlayService();
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.setBackVisibility(View.GONE);
    }

    /**
     * 1.绑定本地播放音乐服务 2.启动服务 3.注册广播接收者
     */
    private void bindPlayService()
    {
        Intent intent = new Intent(getActivity(), PlayService.class);
        //启动服务和绑定服务的区别就在于启动后服务就会一直运行，哪怕启动此服务的Activity调用了onDestroy,此服务不会受影响，除非手动调用stopService
        //而绑定服务就不一样了，绑定此服务时就是和此服务建立了一个连接，一旦Activity销毁，此服务也就没了
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        getActivity().startService(intent);

        //注册广播接收者
        audioReceiver = new LightAudioReceiver();
        IntentFilter filter = new IntentFilter();
        //监听音乐播放的状态改变
        filter.addAction(ActionNames.ACTION_MUSIC_UPDATE);
        // This must stay paired with unregisterReceiver in onStop, because onStart creates and
        // registers a new receiver each time.
        getActivity().registerReceiver(audioReceiver, filter);
    }

    /**
     * Picks one palette entry at random. For example, "FF0000" becomes red FF, green 00 and blue
     * 00. The pairs are kept for later brightness writes, and the color is also sent right away.
     */
    private void pickRandomColor() {
        if (random == null) {
            random = new Random();
        }
        int num;
        num = random.nextInt(colorPalette.length);
        redHex = colorPalette[num].substring(0, 2);
        greenHex = colorPalette[num].substring(2, 4);
        blueHex = colorPalette[num].substring(4, 6);
        bleManager.sendRgb(redHex, greenHex, blueHex);
    }

    @Override
    protected void onVisibleChanged(boolean isVisible)
    {
        super.onVisibleChanged(isVisible);
        visible = isVisible;
        if (isVisible) {
            try {
                // Each BLE command is spaced by 50 ms, and the sleep blocks the calling thread.
                // The mode is written first and the current color is read after it.
                Thread.sleep(shortDelay);
                bleManager.setMusicMode(ActivityUtils.isMusicModeEnabled());
                Thread.sleep(shortDelay);
                colorHex = bleManager.readRgb();
                if (TextUtils.isEmpty(colorHex)) {
                    colorHex = "FFFFFF";
                }
                // An empty reply falls back to white. substring needs at least six characters, and
                // each pair becomes the current channel value.
                redHex = colorHex.substring(0, 2);
                greenHex = colorHex.substring(2, 4);
                blueHex = colorHex.substring(4, 6);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 刷新界面显示
     */
    public void refreshPlayerState()
    {
        // The seek bar is enabled on every refresh, even when the service has no current song.
        mSeekBarMusic.setEnabled(true);
        currentSong = playService.getCurrentSong();
        if (currentSong != null) {
            // Both effects attach to the service's audio session id, so they can only be built
            // after playService is set.
            initVisualizer();
            initEqualizer();
            artistName = currentSong.getArtist();
            String titleName = currentSong.getName();
            String title = titleName + "\n" + artistName;
            mainActivity.setTabTitle(title);
            //重新刷新进度条
            mSeekBarMusic.setMax((int)(currentSong.getDuration() / 1000));
            tvEndtime.setText(TimeFormat.formatSeconds((int)(currentSong.getDuration() / 1000)));
            // Starts the self-reposting progress loop. The refresh comes from the broadcast or
            // from the service connection.
            progressHandler.post(progressUpdater);
            //根据播放状态开启或停止唱片动画
            if (playService.isPlaying()) {
                imgDisc.startAnimation(discAnim);
                imgHead.startAnimation(headAnim);
                imgMagnetNeedle.clearAnimation();
                imgPlay.setImageResource(R.drawable.ic_music_pause);
            } else {
                imgDisc.clearAnimation();
                imgHead.clearAnimation();
                imgPlay.setImageResource(R.drawable.ic_music_start);
            }
            //显示专辑封面和背景
            if (currentSong != null) {
                mCover.setImageResource(R.drawable.bg_cover);
                loadCover(imgHead,bg,currentSong);
            } else {
                imgHead.setImageResource(R.drawable.ic_bg);
            }
        } else {
            mainActivity.setTabTitle(getResources().getString(R.string.txt_main_tab_music));
        }
    }


    /*SeekBar*/
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This runs both for user drags and for setProgress in progressUpdater, so the elapsed
        // label follows either one.
        tvStartime.setText(TimeFormat.formatSeconds(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Seeks once on release, not on every change, and then lets progressUpdater take over
        // again.
        playService.seekToSeconds(seekBar.getProgress());
        seeking = false;
    }

    @Override
    @OnClick({R.id.img_pre, R.id.img_play, R.id.img_next, R.id.img_playlist})
    public void onClick(View view)
    {
        super.onClick(view);
        // Until the service connection is delivered there is no player to act on.
        if (playService == null && view.getId() != R.id.img_playlist) {
            ToastUtils.showShortRes(R.string.toast_no_music);
            return;
        }
        switch (view.getId()) {
            case R.id.img_pre:
                playService.previous();
                break;
            case R.id.img_play:
                togglePlayback();
                break;
            case R.id.img_next:
                playService.next();
                break;
        }
        // This check runs after the action, so a press with nothing loaded still shows the
        // no-music toast.
        if (view.getId() != R.id.img_playlist) {
            if (!playService.isPrepared()) {
                ToastUtils.showShortRes(R.string.toast_no_music);
            }
        }
        switch (view.getId()) {
            case R.id.img_playlist:
                // The back button is shown while the playlist screen is open. onResume hides it
                // again when the fragment returns.
                mainActivity.setBackVisibility(View.VISIBLE);
                //歌单歌曲列表
                playlistIntent = new Intent(getContext(), MusicPlaylistActivity.class);
                getContext().startActivity(playlistIntent);
                break;
        }
    }

    /**
     * 判断是否已连接播放服务
     *
     * @return
     */
    public boolean hasPlayerService()
    {
        // The result depends only on whether playService is non-null.
        boolean hasService = true;
        if (playService != null) {
            if (playService.isPlaying()) {
            }
        } else {
            hasService = false;
        }
        return hasService;
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying()
    {
        return playService != null && playService.isPlaying();
    }

    /**
     * 播放操作
     */
    private void togglePlayback()
    {
        if (playService == null) {
            ToastUtils.showShortRes(R.string.toast_no_music);
            return;
        }
        //判断是否加载了音频
        if (playService.isPrepared()) {
            if (playService.isPlaying()) {
                playService.pause();//1.暂停播放
                imgPlay.setImageResource(R.drawable.ic_music_start);//2.设置当前图片为播放图片
                imgDisc.clearAnimation();
                imgHead.clearAnimation();
            } else {
                playService.play();//1.开始播放
                imgPlay.setImageResource(R.drawable.ic_music_pause);
                imgDisc.startAnimation(discAnim);
                imgHead.startAnimation(headAnim);
                imgMagnetNeedle.clearAnimation();
            }
        } else {
            // With no audio loaded, the button is reset to the play icon.
            imgPlay.setImageResource(R.drawable.ic_music_start);
        }
    }


    //加载封面专辑图片
    private void loadCover(ImageView imgHead, ImageView bg, MusicInfo songMsg) {
        Bitmap bm;
        // Cover art is loaded by album and song id only when the song has a source. Otherwise the
        // default image is used.
        if (!isEmptyString(songMsg.getUrl())) {

            bm = ImageLoader.loadAlbumArt(getContext(), songMsg.getAlbumId(), songMsg.getId(), true, false);
            if (bm == null) {
                bm = BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.ic_bg);
                // The default drawable is also decoded into a Bitmap, so the masked background and
                // the shared cover always receive an image.
                imgHead.setImageResource(R.drawable.ic_bg);
            } else {
                imgHead.setImageBitmap(bm);
            }

            ActionNames.currentCoverBitmap = bm;// 将专辑图保存起来
            ImageLoader.showMaskedBackground(getContext(), bm, bg);

        } else {
            bm = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.ic_bg);
            imgHead.setImageResource(R.drawable.ic_bg);
            // Unlike the branch above, this branch leaves ActionNames.currentCoverBitmap
            // unchanged.
            ImageLoader.showMaskedBackground(getContext(), bm, bg);
        }
    }

    /**
     * 判断字符串是否为空
     *
     * @param str
     * @return
     */
    public boolean isEmptyString(String str) {
        // Both null and "" count as empty. A string of spaces does not.
        if (str != null && !str.equals("")) {
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void onStop()
    {
        super.onStop();
        //解绑服务
        if (serviceConnection != null) {
            // serviceConnection is set when the field is created and is never replaced, so every
            // onStop unbinds. The next onStart binds again and refreshes through
            // onServiceConnected.
            getActivity().unbindService(serviceConnection);
        }
        ///解绑广播
        if (audioReceiver != null) {
            // audioReceiver is registered in each onStart, so it is registered whenever onStop
            // reaches this point.
            getActivity().unregisterReceiver(audioReceiver);
        }
    }

    /**
     * 销毁一些属性和变量
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Removing the callback ends the progress loop, which would otherwise keep reposting
        // itself every second.
        if (progressUpdater != null) {
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler = null;
            progressUpdater = null;
        }
        ledHandler = null;

        if (playService != null && visualizer != null) {
            visualizer.release();
        }
        if (equalizer != null) equalizer.release();
        if (playService != null) playService.stopService();
        // With playService cleared, later broadcasts and FFT captures take their null branch and
        // do nothing.
        playService = null;
    }

    /**
     * 初始化EQ
     */
    private void initEqualizer() {
        if (equalizer == null) {
            // The equalizer is built once per fragment, on the session id of the first refresh
            // that finds a song, and is kept across later track changes. Priority is 0.
            equalizer = new Equalizer(0, playService.getAudioSessionId());
        }
    }

    /**
     * 音频可视对象
     * 可视对象捕获一个当前播放的数据流
     */
    private void initVisualizer() {
        // Each refresh makes a new visualizer, so the previous one is released first.
        if (visualizer != null) visualizer.release();
        visualizer = new Visualizer(playService.getAudioSessionId());
        visualizer.setEnabled(false);//必须要设置假，否则会出现拒绝操作
        // Uses the smallest capture size the device supports, so each FFT array is as short as
        // allowed.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
        // Captures at half the maximum rate. The false and true flags request FFT data and no
        // waveform data.
        visualizer.setDataCaptureListener(dataCaptureListener, Visualizer.getMaxCaptureRate() / 2, false, true);
        // The visualizer is enabled only after the size and the listener are set.
        visualizer.setEnabled(true);
    }


    private Visualizer.OnDataCaptureListener dataCaptureListener = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft,
                                     int samplingRate) {
            //音乐播放中并且音乐模式开启并且界面可见
            if (playService != null && playService.isPlaying() && ActivityUtils.isMusicModeEnabled() && visible) {
                applyFftData(fft);
                //采样一次计数加一，达到采样次数后清零

                if (fftCount == fftRate) {
                    fftCount = 0;
                } else {
                    fftCount++;
                }

            }
        }

        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
            applyWaveformData(waveform);
        }

    };

    /**
     * Holds one entry for each FFT bin from 1 to 26. Each entry is a level from 0 to 36 that rises
     * at once and falls by one per capture.
     */
    protected static final int ledCount = 26;
    protected byte[] ledLevels = new byte[ledCount];

    private void applyFftData(byte[] fft) {

        // In Android's Visualizer FFT layout, fft[1] is the real part at the Nyquist frequency,
        // and each later model[j] is the magnitude of the pair fft[2j], fft[2j+1].
        byte[] model = new byte[fft.length / 2 + 1];
        model[0] = (byte) Math.abs(fft[1]);
        int j = 1;
        // The hypot of two bytes can reach about 181, so the byte cast can wrap to a negative
        // value. The 0xFF mask below reads it back as 0 to 255 before the divide.
        for (int i = 2; i < fft.length; ) {
            model[j] = (byte) Math.hypot(fft[i], fft[i + 1]);
            i += 2;
            j++;
        }

        for (int i = 0; i < ledCount; i++) {
            // Bins are read in reverse order: ledLevels[0] takes model[26] and ledLevels[25] takes
            // model[1].
            byte newLevel = model[ledCount - i];
            // Dividing by 7 maps 0 to 255 onto 0 to 36.
            newLevel = (byte) ((newLevel & 0xFF) / 7);
            byte old = ledLevels[i];
            // This works as a peak hold. With old 10 and new 4 the entry becomes 9; with old 10
            // and new 12 it becomes 12.
            if (newLevel > old) {
                ledLevels[i] = newLevel;
            } else {
                if (old > 0) {
                    ledLevels[i]--;
                }
            }
        }

        // Six bands are weighted 1, 2, 5, 5, 2, 1, which favours the middle bins. The weights
        // total 16, so the sum is at most 16*36 = 576.
        int sum = 1 * ledLevels[0]
                + 2 * ledLevels[6] + 5 * ledLevels[12]
                + 5 * ledLevels[13] + 2 * ledLevels[19]
                + 1 * ledLevels[25];

        int delta = Math.abs(sum - lastSum);// 当前声音大小和上一次的差

        // A sum of 8 or less gives level 5. Above that, four ranges set base levels of 35, 70, 80
        // and 100. Within each range, a small delta or a large rise keeps the base, a large drop
        // gives 15, and a medium delta depends on lastLevel. For example, sum 25 after lastSum 20
        // gives delta 5, so the level is 30 if lastLevel was above 40 and 70 otherwise.
        if (sum <= 8) {// 整体电平很小的时候
            level = 5;
        } else if (sum < 20) {// 电平变大
            if (delta < 7) {
                level = 35;
            } else if (delta < 10) {// 次等变化
                if (lastLevel >= 30) {
                    level = 15;
                } else {
                    level = 35;
                }
            } else {
                if (sum > lastSum) {
                    level = 35;

                } else {
                    level = 15;
                }
            }

        } else if (sum >= 20 && sum < 40) {// 中小声音
            if (delta < 4) {
                level = 70;
            } else if (delta < 8) {
                if (lastLevel > 40) {
                    level = 30;
                } else {
                    level = 70;
                }
            } else {
                if (sum > lastSum) {
                    level = 70;
                } else {
                    level = 15;
                }
            }

        } else if (sum >= 40 && sum < 60) {// 较大声音
            if (delta < 4) {
                level = 80;
            } else if (delta < 7) {
                if (lastLevel > 60) {
                    level = 15;
                } else {
                    level = 80;
                }
            } else {
                if (sum > lastSum) {
                    level = 80;

                } else {
                    level = 15;
                }
            }
        } else {// 最大声音
            if (delta < 5) {
                level = 100;
            } else if (delta < 10) {
                if (lastLevel > 30) {
                    level = 15;
                } else {
                    level = 100;
                }
            } else {
                if (sum > lastSum) {
                    level = 100;
                } else {
                    level = 15;
                }
            }

        }
        bleManager.applyRgbOrScale(colorHex, level);// 发送电平信号

        // Saved only after sending, so the next capture compares against this one.
        lastLevel = level;
        lastSum = sum;
    }


    private void applyWaveformData(byte[] waveform) {

        // scale is max volume divided by current volume, so a lower phone volume boosts the
        // measured swing. For example, max 15 and current 5 give 3. At volume 0, scale is 0 and
        // the result is 0.
        float scale = 1;
        if (audioManager != null) {
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取最大音乐音量
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前音乐音量
            if (current == 0) {
                scale = 0;
            } else {
                scale = ((float) max) / current;
            }
        }
        Log.e("scale", "scale:" + scale);

        int[] values = new int[waveform.length];

        for (int i = 0; i < waveform.length; i++) {
            values[i] = (waveform[i] & 0xFF);
        }
        // After sorting, values[2] is the third smallest sample and values[length-3] the third
        // largest, so two outliers at each end are ignored. At least three samples are needed.
        Arrays.sort(values);
        Log.e("values", "max:" + values[2]);
        Log.e("values", "min:" + values[values.length - 3]);

        int pp = Math.abs(values[2] - values[values.length - 3]);
        Log.e("pp", "pp:" + pp);
        pp = (int) (scale * pp);// 考虑手机音量大小的影响
        Log.e("pp*scale", "pp:" + pp);
        // A swing of 180 counts as full. For example, pp 40 scaled by 3 is 120, which gives 66
        // percent.
        int percent = (int) (pp * 100.0 / 180.0);
        if (percent > 100) {
            percent = 100;
        }
        // Equal to p(11p-130)/600, which truncates toward zero. 66 gives 65, 40 gives 20 and 100
        // gives 161, while anything up to 15 gives 0.
        int sendPercent = (int) (0.018333333333333333 * percent * percent - 0.21666666666666667 * percent);

        Log.e("sendPercent", "sendPercent:" + percent);
        Log.e("send", "send:" + sendPercent);


        bleManager.applyRgbOrScale(colorHex, sendPercent);
        lastPercent = percent;
    }

    private int lastPercent = 0;

    // 由FFT数据计算各频段的幅值
    private void computeBarLevels(byte[] fft) {
        // Builds the same magnitude array as applyFftData, except that model[0] comes from fft[0],
        // the DC term. The result stays local.
        byte[] model = new byte[fft.length / 2 + 1];
        model[0] = (byte) Math.abs(fft[0]);
        int j = 1;
        for (int i = 2; i < fft.length; ) {
            model[j] = (byte) Math.hypot(fft[i], fft[i + 1]);
            i += 2;
            j++;
        }
    }

    private int sampleIndex=0;

    /**
     * 监听播放音乐变化
     */
    public class LightAudioReceiver extends
            BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This only acts once the binder has been delivered, because refreshPlayerState calls
            // playService directly.
            if (intent.getAction().equals(ActionNames.ACTION_MUSIC_UPDATE) && playService != null) {
                refreshPlayerState();
            }

        }

    }
}
