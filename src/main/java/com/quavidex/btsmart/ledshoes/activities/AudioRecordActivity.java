/*
 * Drives the LEDs over BLE from microphone loudness and shows the live waveform. The base class's
 * onCreate calls initData, which styles the title bar, builds the AudioRecorder and parses the
 * mode code. Each sample block from the recorder becomes a dB value, which picks a level; every
 * third loud block sends that level, or a scaled value, through bleManager. The record button
 * toggles the recorder and broadcasts start, while stopping and the handler's delayed resend
 * restore steady output. onDestroy stops the recorder, sends an all-"00" command and broadcasts
 * stop.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ActionNames;
import app.util.ImageLoader;
import app.util.NameFilter;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmart.ledshoes.R;
import com.quavidex.btsmart.ledshoes.utils.recording.AudioDataListener;
import com.quavidex.btsmart.ledshoes.utils.recording.AudioRecorder;
import com.quavidex.btsmart.ledshoes.utils.recording.WaveformView;

import java.util.Random;

public class AudioRecordActivity extends BaseHomeActivity
{
    @Bind(R.id.img_star_record)
    ImageView         ivStartRecord;//开始录音
    @Bind(R.id.img_recordimg)
    ImageView         img_rec;

    @Bind(R.id.main_wv_waveform)
    WaveformView      mWvWaveform;  //波形
    @Bind(R.id.img)
    ImageView         img;
    @Bind(R.id.img_bg)
    ImageView         img_bg;       //背景
    @Bind(R.id.tv_start)
    TextView          tvStart;

    /**
     * Reset to 0 each time a non-empty code is parsed.
     */
    private int pendingFlag;
    private int recordIconRes     = R.drawable.ic_record_start;
    private String headerCode     = "FE";
    private String channelCode    = "01";
    private String modeCode       = "00";
    private String maxCode        = "255";
    float baseLevel               = 50f;
    private static final int RECORD_PERMISSION_REQUEST = 13;

    /**
     * -1 means no previous block to compare with: the jump test is skipped and the level rules see
     * no real history. It is set back to -1 whenever a block is at or below 20 dB.
     */
    private int lastDb = -1;
    /**
     * Kept across blocks. Set when loudness jumps by 30 dB or more, cleared on a fall of more than
     * 30 dB, on a peak block below 40 dB, or on any quiet block.
     */
    private boolean isPeaking     = false;
    /**
     * Counts blocks above 20 dB. A command goes out only on every third one, which limits how
     * often the BLE link is written.
     */
    private int sampleTicks       = 0;
    private Random random;
    /**
     * Built with the no-arg Handler constructor, so it runs on the looper of the thread that
     * creates the activity. onClick posts modeOff to it.
     */
    private Handler handler = new Handler()
    {

        @Override public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Reloads the mode: it clears the tick counter, falls back to the manager's default
            // code when none is set, and splits the code into its parts.
            if (msg.what == modeOn)
            {
                sampleTicks = 0;
                //未设置时使用默认模式
                if (NameFilter.isEmpty(currentKey))
                {
                    currentKey = bleManager.getDefaultCode();
                }
                parseCode(currentKey);
            }

            if (msg.what == modeOff)
            {
                //延迟100ms后重新发送当前模式
                handler.postDelayed(new Runnable()
                {
                    @Override public void run()
                    {
                        level = 1;
                        parseCode(currentKey);
                        bleManager.sendCommand(headerCode, channelCode, modeCode, level);
                    }
                }, 100);


            }
        }
    };
    /**
     * The level picked from the latest block. Ranges that match no branch leave it as it was, so
     * it carries over from earlier blocks.
     */
    private int level;
    private boolean blinkState;
    private AudioRecorder recorder;
    private Intent broadcastIntent;
    /**
     * The level last sent. Together with level it detects repeats of 100 or 5.
     */
    private int lastLevel;
    /**
     * Counts sends that repeat level 100. Once it reaches 2, the next repeat is forced down to 5.
     */
    private int maxCount;
    private int fiveCount;
    private final int modeOn  = 1;
    private final int modeOff = 0;
    /**
     * Six or more characters split into three two-character parts. It stays null until initData or
     * the handler loads the default.
     */
    private String currentKey;
    /**
     * Counts percent-based levels applied since the last forced drop to 5 in applyPercent.
     */
    private int guardCount    = 0;

    @Override protected int getLayoutId()
    {
        return R.layout.activity_audiorecord;
    }

    /**
     * Runs from the base onCreate after ButterKnife.bind, so the bound views are already non-null
     * here.
     */
    @Override protected void initData(Bundle savedInstanceState)
    {

        setupTitleBar();
    }

    /**
     * Beyond the title bar, this also picks the background and creates the recorder and mode code.
     * Title styling after getTitleBar() overrides the defaults set on its first call.
     */
    private void setupTitleBar()
    {
        getTitleBar().setTitle(R.string.rhythm);
        getTitleBar().setDisplayShowHomeEnabled(true);
        getTitleBar().setBackgroundColor(ContextCompat.getColor(this, R.color.top_title_bar_bg));
        getTitleBar().setDividerColor(ContextCompat.getColor(this, android.R.color.transparent));


        // Uses the shared cover bitmap, masked, when one is set; otherwise it falls back to the
        // stock background.
        if (ActionNames.currentCoverBitmap != null)
        {
            ImageLoader.showMaskedBackground(this, ActionNames.currentCoverBitmap, img_bg);
        }
        else
        {
            img_bg.setImageResource(R.drawable.ic_bg);
        }

        // The recorder is only created here. onClick's start path and the permission result both
        // start it later.
        recorder = new AudioRecorder(new AudioDataListener()
        {
            @Override
            public void onSamples(short[] samples)
            {
                // The null check covers a block arriving after unbind has nulled the view.
                if (mWvWaveform != null)
                {

                    mWvWaveform.setSamples(samples);
                    Log.e("dev", "mWvWaveform.getChannels()" + mWvWaveform.getSampleRate());

                }
                if (random == null)
                {
                    random = new Random();
                }
                int db;
                int percent;
                //主要算法，计算音量变化
                long sum = 0;
                // Each short squared fits in an int (32768² = 1073741824), and the sum is kept in
                // a long so long blocks cannot overflow.
                for (int i = 0; i < samples.length; i++)
                {
                    sum += (samples[i] * samples[i]);
                }
                // Example: squares summing to 1,080,000 give 10·log10(1000) = 30 dB. An empty
                // block gives log10(0) = −Infinity, which casts to Integer.MIN_VALUE and so counts
                // as quiet further down.
                db = (int) (10 * Math.log10(sum / 1080.0));
                //音量突变时进入峰值模式
                if (lastDb != -1)
                {
                    if (db - lastDb >= 30)
                    {
                        isPeaking = true;
                    }
                    else if (lastDb - db > 30)
                    {
                        isPeaking = false;
                    }
                }
                // Any block above 80 dB uses the peak table even when isPeaking is false. Each
                // range maps to a fixed level, a choice based on the previous block, or
                // applyPercent.
                if (isPeaking || db > 80)
                {
                    // A db of exactly 40 matches no branch here, because every range starts
                    // strictly above its lower bound.
                    if (db < 40)
                    {
                        isPeaking = false;
                        level = 1;
                    }
                    else if (db > 40 && db <= 48)
                    {
                        // Alternates 5 and 20: if the last level was 5 and loudness is falling, it
                        // jumps to 20, otherwise it returns to 5.
                        if (level == 5 && db < lastDb)
                        {
                            level = 20;
                        }
                        else
                        {
                            level = 5;
                        }
                    }
                    else if (db > 48 && db <= 55)
                    {
                        // A rise of more than 20 dB since the last block within this band gives
                        // 80. Example: 30 → 52 is 22, so level = 80.
                        if (db - lastDb > 20)
                        {
                            level = 80;
                        }
                        else
                        {
                            level = 15;
                        }
                    }
                    else if (db > 55 && db <= 57)
                    {
                        level = 2;
                    }
                    else if (db > 57 && db <= 60)
                    {
                        level = 10;
                    }
                    else if (db > 60 && db <= 61)
                    {
                        level = 30;
                    }
                    else if (db > 61 && db <= 62)
                    {
                        if (db - lastDb > 20)
                        {
                            level = 80;
                        }
                        else
                        {
                            level = 30;
                        }
                    }
                    else if (db > 65 && db <= 67)
                    {
                        if (level == 5 && db < lastDb)
                        {
                            level = 15;
                        }
                        else
                        {
                            level = 5;
                        }
                    }
                    else if (db > 67 && db <= 69)
                    {
                        level = 20;
                    }
                    else if (db > 69 && db <= 70)
                    {
                        if (level == 5 && db < lastDb)
                        {
                            level = 10;
                        }
                        else
                        {
                            level = 5;
                        }
                    }
                    else if (db > 70 && db <= 71)
                    {
                        // These bands go through applyPercent, so a run of 100s can be broken by a
                        // forced 5.
                        percent = 50;
                        applyPercent(db, percent);
                    }
                    else if (db > 71 && db <= 73)
                    {
                        percent = 60;
                        applyPercent(db, percent);
                    }
                    else if (db > 73 && db <= 74)
                    {
                        if (level == 5 && db <= lastDb)
                        {
                            level = 30;
                        }
                        else
                        {
                            level = 5;
                        }

                    }
                    else if (db > 74 && db <= 75)
                    {
                        percent = 70;
                        applyPercent(db, percent);
                    }
                    else if (db > 75 && db <= 76)
                    {
                        percent = 80;
                        applyPercent(db, percent);
                    }
                    else if (db > 76 && db <= 77)
                    {
                        percent = 100;
                        applyPercent(db, percent);
                    }
                    else if (db > 77 && db <= 78)
                    {
                        level = 5;
                    }
                    else if (db > 78 && db <= 79)
                    {
                        percent = 100;
                        applyPercent(db, percent);
                    }
                    else if (db > 79 && db <= 80)
                    {
                        percent = 80;
                        applyPercent(db, percent);
                    }
                    else if (db > 80 && db <= 82)
                    {
                        percent = 100;
                        applyPercent(db, percent);
                    }
                    else if (db > 82 && db <= 84)
                    {
                        percent = 90;
                        applyPercent(db, percent);
                    }
                    else if (db > 84 && db <= 86)
                    {
                        level = 5;
                    }
                    else if (db > 86)
                    {
                        percent = 100;
                        applyPercent(db, percent);
                    }
                }
                else
                {
                    // Outside peak mode the levels alternate between a few low values by band.
                    // Below 40 dB only the peak flag is cleared and the level stays as it was.
                    if (db < 40)
                    {
                        isPeaking = false;
                    }
                    else if (db > 40 && db <= 50)
                    {
                        level = 1;
                    }
                    else if (db > 50 && db <= 55)
                    {
                        level = 23;
                    }
                    else if (db > 55 && db <= 60)
                    {
                        level = 1;
                    }
                    else if (db > 60 && db <= 65)
                    {
                        level = 23;
                    }
                    else if (db > 65 && db <= 71)
                    {
                        level = 1;
                    }
                    else if (db > 71 && db <= 74)
                    {
                        level = 2;
                    }
                    else if (db > 74 && db <= 76)
                    {
                        level = 23;
                    }
                    else if (db > 76 && db <= 78)
                    {
                        level = 5;
                    }
                    else if (db > 78 && db <= 81)
                    {
                        level = 23;
                    }
                }
                // 20 dB is the silence threshold: louder blocks feed the send cycle, and quieter
                // ones reset the comparison state.
                if (db > 20)
                {
                    sampleTicks++;
                    blinkState = !blinkState;
                    // Example: ticks go 1, 2, 3; on 3 the counter resets and one command is sent,
                    // so two of every three loud blocks send nothing.
                    if (sampleTicks >= 3)
                    {
                        sampleTicks = 0;
                        //同一亮度连续出现时切换为其他亮度
                        if (level == lastLevel && lastLevel == 100)
                        {
                            if (maxCount >= 2)
                            {
                                level = 5;
                                maxCount = 0;
                            }
                            maxCount++;
                        }
                        else if (level == lastLevel && lastLevel == 5)
                        {
                            fiveCount++;
                            if (fiveCount >= 2)
                            {
                                level = 15;
                                fiveCount = 0;
                            }
                        }

                        // When the first connected address resolves to a stored device, the
                        // RGB/scale call is used with a value from loudness instead of the level.
                        // Example: db 70 gives |70 − 50| × 2 = 40.
                        if (bleManager.getDeviceStore().getDevice(bleManager.getFirstConnectedAddress()) != null)
                        {
                            bleManager.applyRgbOrScale(currentKey, Math.abs(db - 50) * 2);
                        }
                        else
                        {
                            bleManager.sendCommand(headerCode, channelCode, modeCode, level);
                        }
                        // lastDb and lastLevel are updated only on send ticks. The jump tests
                        // therefore compare against the last sent block, not the one just before.
                        lastDb = db;
                        lastLevel = level;
                        Log.e("DEV", "db==" + db + "percent=" + level);

                    }
                }
                else
                {
                    // A quiet block clears history, so the next loud block cannot count as a 30 dB
                    // jump against an older value.
                    lastDb = -1;
                    isPeaking = false;
                }
            }
        });
        //未设置时使用默认模式
        if (NameFilter.isEmpty(currentKey))
        {
            currentKey = bleManager.getDefaultCode();
        }
        parseCode(currentKey);

    }

    /**
     * Used by the percent bands. It forces level 5 when the last sent level was 100, loudness has
     * not fallen, and at least two percent levels have been applied. Example: lastLevel 100,
     * lastDb 76, db 76, guardCount 2 → level 5 and guardCount 0. Otherwise the level becomes the
     * percent and guardCount goes up.
     */
    private void applyPercent(int db, int percent)
    {
        if (lastLevel == 100 && db >= lastDb && guardCount >= 2)
        {
                guardCount = 0;
                level = 5;
        }
        else
        {
            level = percent;
            guardCount++;
        }

    }

    /**
     * Shared by the record button and home. super.onClick is the base class's empty handler.
     */
    @Override @OnClick({R.id.img_star_record, R.id.home}) public void onClick(View v)
    {
        super.onClick(v);
        if (v.getId() == R.id.home)
        {
            finish();
        }
        else
        {

            // The running state of the recorder decides whether this tap starts or stops.
            if (!recorder.isRunning())
            {
                // This may only ask for permission. The interface still switches to the stop state
                // and the broadcast still goes out before the recorder actually runs.
                startRecordingIfPermitted();
                ivStartRecord.setImageResource(R.drawable.ic_record_stop);
                recordIconRes = R.drawable.ic_record_stop;
                tvStart.setText(getString(R.string.stop_record));
                tvStart.setTextColor(ContextCompat.getColor(this, R.color.white));
                broadcastIntent = new Intent();
                broadcastIntent.setAction(ActionNames.START_RECORD);
                mWvWaveform.setVisibility(View.VISIBLE);

                sendBroadcast(broadcastIntent);
            }
            else
            {
                recordIconRes = R.drawable.ic_record_start;
                recorder.stop();
                tvStart.setText(getString(R.string.start_record));
                tvStart.setTextColor(ContextCompat.getColor(this, R.color.btn_orange));
                mWvWaveform.setVisibility(View.INVISIBLE);

                // Level 5 is sent at once; the modeOff message then resends the mode with level 1
                // after 100 ms.
                bleManager.sendCommand(headerCode, channelCode, modeCode, 5);
                handler.sendEmptyMessage(modeOff);
            }
            // Applies the icon chosen by whichever branch ran. On start the same drawable was
            // already set above.
            ivStartRecord.setImageResource(recordIconRes);
        }
    }

    /**
     * Splits a code into three two-character parts. Example: "FE0100" gives "FE", "01" and "00".
     * An empty code restores those defaults. A non-empty code shorter than six characters makes
     * substring throw. The method returns 0 on both paths.
     */
    private int parseCode(String code)
    {
        int type = 0;
        if (NameFilter.isEmpty(code))
        {
            headerCode = "FE";
            channelCode = "01";
            modeCode = "00";
        }
        else
        {
            headerCode = code.substring(0, 2);
            channelCode = code.substring(2, 4);
            modeCode = code.substring(4, 6);
            pendingFlag = 0;

        }
        return type;
    }

    /**
     * super runs first, so the base class unbinds views and drops the observer before the recorder
     * stops. bleManager stays set, so the final command still goes out.
     */
    @Override protected void onDestroy()
    {
        super.onDestroy();

        if (recorder != null)
        {
            recorder.stop();
            recorder = null;
            // This command is sent only if a recorder was created.
            bleManager.sendCommand("00", "00", "00");
        }
        // broadcastIntent exists only after a start tap, so STOP_RECORD is broadcast only when
        // START_RECORD was.
        if (broadcastIntent != null)
        {
            broadcastIntent.setAction(ActionNames.STOP_RECORD);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Starts at once when RECORD_AUDIO is granted. Otherwise it requests the permission, and
     * recording then starts from onRequestPermissionsResult.
     */
    private void startRecordingIfPermitted()
    {
        final int permission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO);
        if (permission == PackageManager.PERMISSION_GRANTED)
        {
            recorder.start();
        }
        else
        {
            requestMicPermission();
        }
    }

    private void requestMicPermission()
    {
        // When the platform says a rationale should be shown, an indefinite Snackbar waits for OK
        // before asking. Both paths use request code 13 so the result can be matched.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO))
        {
            Snackbar.make(mWvWaveform, "Microphone access is required in order to record audio", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    ActivityCompat.requestPermissions(AudioRecordActivity.this, new String[]{android.Manifest.permission.RECORD_AUDIO}, RECORD_PERMISSION_REQUEST);
                }
            }).show();
        }
        else
        {
            // RECORD_AUDIO permission has not yet been granted. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, RECORD_PERMISSION_REQUEST);
        }

    }

    /**
     * Recording starts only for this request code with a first result of granted. A denial leaves
     * the recorder stopped even though the button shows the stop state.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == RECORD_PERMISSION_REQUEST
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            recorder.start();
        }
        Log.v("devlen", mWvWaveform.getAudioLength() + "!!!!!!!!!!!!!!!!!!!!!!!!!");

    }



}
