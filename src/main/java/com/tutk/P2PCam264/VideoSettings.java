/*
 * Activity that edits a camera's video settings: orientation (normal, flip, mirror, 180 degrees),
 * resolution with matching bit rate and frame rate groups, and power-line frequency. onCreate
 * finds the camera from the uuid and uid extras, compares its firmware with a preset version to
 * set oldFirmware, wires the views, and sends an initial query behind a touch-blocking progress
 * overlay. Camera replies arrive in receiveIOCtrlData and are passed as Messages to
 * VideoSettingsHandler, keyed by IO control type. The static helpers showVideoSettings,
 * updateResolutionGroups and hideProgress let code outside the class update this screen.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSBTReq;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.settings.HdBitRate;
import com.tutk.P2PCam264.settings.HdFrameRate;
import com.tutk.P2PCam264.settings.QvgaBitRate;
import com.tutk.P2PCam264.settings.QvgaFrameRate;
import com.tutk.P2PCam264.settings.Resolution;
import com.tutk.P2PCam264.settings.VgaBitRate;
import com.tutk.P2PCam264.settings.FrameRate;

import tw.com.px.hdmommycan.IOTCamViewer;
import tw.com.px.hdmommycan.R;

public class VideoSettings extends Activity implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, IRegisterIOTCListener {

    /**
     * Cache mapping a Resolution ordinal to the case number 1 to 3 used by the switches below;
     * null until resolutionSwitchTable first runs.
     */
    private static int[] resolutionSwitchMap = null;

    private ImageButton normalButton;
    private ImageButton flipButton;
    private ImageButton mirrorButton;
    private ImageButton rotate180Button;

    RadioGroup resolutionGroup;

    RadioGroup qvgaBitRateGroup;
    RadioGroup vgaBitRateGroup;
    RadioGroup hdBitRateGroup;

    RadioGroup qvgaFrameRateGroup;
    RadioGroup vgaFrameRateGroup;
    RadioGroup hdFrameRateGroup;
    RadioGroup powerFrequencyGroup;
    
    private ImageButton confirmButton;
    private ImageButton cancelButton;

    private ViewGroup progressContainer;

    /**
     * The normal button sends a toggle for each of these two flags that is true; this class reads
     * them but never assigns them.
     */
    boolean flipPending;
    boolean mirrorPending;
    /**
     * Records which orientation button started the current request: 0 normal, 1 flip, 2 mirror, 3
     * rotate 180; it is set before the request is sent.
     */
    int pendingCommand;
    /**
     * Set to 2 only by the 180-degree button.
     */
    byte rotationMode;
    /**
     * True only when the firmware compares strictly lower than the preset version in onCreate; an
     * equal version gives false.
     */
    boolean oldFirmware;

    CameraDevice device = null;

    /**
     * Receives IO control replies forwarded from receiveIOCtrlData, and also runs the progress
     * timeout task.
     */
    private Handler messageHandler = new VideoSettingsHandler(this);

    private Handler hideHandler;

    /**
     * Posted 25 s after the overlay is last shown.
     */
    private Runnable hideProgressTask = new TimeoutTask(this);

    /**
     * Static entry to the private showResolutionGroups, so other classes in the package can switch
     * the visible groups.
     */
    static void updateResolutionGroups(VideoSettings settings, Resolution resolution)
    {
        settings.showResolutionGroups(resolution);
    }

    // Checks the radio buttons that match the resolution, bit rate and frame rate reported by the camera
    static void showVideoSettings(VideoSettings settings, Resolution resolution, int bitRate, int frameRate)
    {
        // A resolution missing from the table maps to 0, so no case matches and no group changes.
        // Inside each case, the first enum constant whose value equals the reported one is
        // checked. With no match, that group keeps its current check; for example, a bit rate
        // absent from QvgaBitRate leaves qvgaBitRateGroup as it was.
        switch (resolutionSwitchTable()[resolution.ordinal()])
        {
            case 1: // Resolution.QVGA
                settings.resolutionGroup.check(Resolution.QVGA.getResId());
                for (QvgaBitRate v_bit_rate : QvgaBitRate.values()) {
                    if (v_bit_rate.getValue() == bitRate) {
                        settings.qvgaBitRateGroup.check(v_bit_rate.getResId());
                        break;
                    }
                }
                for (QvgaFrameRate v_frame_rate : QvgaFrameRate.values()) {
                    if (v_frame_rate.getValue() == frameRate) {
                        settings.qvgaFrameRateGroup.check(v_frame_rate.getResId());
                        break;
                    }
                }
                break;
            case 2: // Resolution.VGA
                settings.resolutionGroup.check(Resolution.VGA.getResId());
                for (VgaBitRate v_bit_rate : VgaBitRate.values()) {
                    if (v_bit_rate.getValue() == bitRate) {
                        settings.vgaBitRateGroup.check(v_bit_rate.getResId());
                        break;
                    }
                }
                // VGA frame rates are matched through FrameRate.getFps, not through a VGA-specific
                // enum as in the other two cases.
                for (FrameRate v_frame_rate : FrameRate.values()) {
                    if (v_frame_rate.getFps() == frameRate) {
                        settings.vgaFrameRateGroup.check(v_frame_rate.getResId());
                        break;
                    }
                }
                break;
            case 3: // Resolution.HD
                settings.resolutionGroup.check(Resolution.HD.getResId());
                for (HdBitRate v_bit_rate : HdBitRate.values()) {
                    if (v_bit_rate.getValue() == bitRate) {
                        settings.hdBitRateGroup.check(v_bit_rate.getResId());
                        break;
                    }
                }
                for (HdFrameRate v_frame_rate : HdFrameRate.values()) {
                    if (v_frame_rate.getValue() == frameRate) {
                        settings.hdFrameRateGroup.check(v_frame_rate.getResId());
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Shows only the bit rate and frame rate groups for the given resolution. The other four are
     * set to GONE, so they take up no layout space.
     */
    private void showResolutionGroups(Resolution resolution)
    {
        switch (resolutionSwitchTable()[resolution.ordinal()])
        {
            case 1: // Resolution.QVGA
                qvgaBitRateGroup.setVisibility(View.VISIBLE);
                vgaBitRateGroup.setVisibility(View.GONE);
                hdBitRateGroup.setVisibility(View.GONE);
                qvgaFrameRateGroup.setVisibility(View.VISIBLE);
                vgaFrameRateGroup.setVisibility(View.GONE);
                hdFrameRateGroup.setVisibility(View.GONE);
                break;
            case 2: // Resolution.VGA
                qvgaBitRateGroup.setVisibility(View.GONE);
                vgaBitRateGroup.setVisibility(View.VISIBLE);
                hdBitRateGroup.setVisibility(View.GONE);
                qvgaFrameRateGroup.setVisibility(View.GONE);
                vgaFrameRateGroup.setVisibility(View.VISIBLE);
                hdFrameRateGroup.setVisibility(View.GONE);
                break;
            case 3: // Resolution.HD
                qvgaBitRateGroup.setVisibility(View.GONE);
                vgaBitRateGroup.setVisibility(View.GONE);
                hdBitRateGroup.setVisibility(View.VISIBLE);
                qvgaFrameRateGroup.setVisibility(View.GONE);
                vgaFrameRateGroup.setVisibility(View.GONE);
                hdFrameRateGroup.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Any pending timeout is removed first, so each show restarts the 25 s window instead of
     * stacking. For example, a show at 0 s and another at 10 s run the task once, at 35 s. A hide
     * leaves nothing posted.
     */
    private void setProgressVisible(boolean enabled)
    {
        if (hideProgressTask != null)
        {
            messageHandler.removeCallbacks(hideProgressTask);
        }
        progressContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (enabled)
            messageHandler.postDelayed(hideProgressTask, 25 * 1000L);
    }

    /**
     * Built once and then served from the static cache: HD maps to 3, QVGA to 1, VGA to 2, and any
     * other constant to 0. If the Resolution class seen at run time lacks one of these constants,
     * the NoSuchFieldError is caught and that entry stays 0 instead of failing the build.
     */
    static int[] resolutionSwitchTable()
    {
        int[] result = resolutionSwitchMap;
        if (result != null) {
            return result;
        }
        Resolution[] v_arr = Resolution.values();
        int[] v_result = new int[v_arr.length];
        try {
            v_result[Resolution.HD.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            v_result[Resolution.QVGA.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            v_result[Resolution.VGA.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        resolutionSwitchMap = v_result;
        return v_result;
    }

    static void hideProgress(VideoSettings settings)
    {
        settings.setProgressVisible(false);
    }
    
    /**
     * Only the resolution group is listened to. RadioGroup.check also fires this when the checked
     * id changes, so a camera reported as HD through showVideoSettings also shows the HD warning
     * toast.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.equals(resolutionGroup)) {
            switch (checkedId) {
                case R.id.video_settings_resolution_qvga:
                    showResolutionGroups(Resolution.QVGA);
                    break;
                case R.id.video_settings_resolution_vga:
                    showResolutionGroups(Resolution.VGA);
                    break;
                case R.id.video_settings_resolution_hd:
                    showResolutionGroups(Resolution.HD);
                    ToastHelper.makeText(this, R.string.set_hd_warnning).show();
                    break;
            }
        }
    }

    public void onClick(View object)
    {
        if (object.equals(flipButton))
        {
            setProgressVisible(true);
            pendingCommand = 1;
            // A flip toggle request with content 0; the mirror button sends the neighbouring type,
            // and the 180 button sends both.
            device.sendIOCtrl(0, -16777211, SMsgAVIoctrlSBTReq.parseContent(0));
        }
        else if (object.equals(mirrorButton))
        {
            setProgressVisible(true);
            pendingCommand = 2;
            device.sendIOCtrl(0, -16777212, SMsgAVIoctrlSBTReq.parseContent(0));
        }
        else if (object.equals(rotate180Button))
        {
            setProgressVisible(true);
            pendingCommand = 3;
            rotationMode = 2;
            device.sendIOCtrl(0, -16777211, SMsgAVIoctrlSBTReq.parseContent(0));
            device.sendIOCtrl(0, -16777212, SMsgAVIoctrlSBTReq.parseContent(0));
        }
        else if (object.equals(normalButton))
        {
            // Normal undoes the active flip and mirror by sending a toggle for each one set. With
            // neither set there is nothing to send, so it reports success and closes at once.
            if (flipPending || mirrorPending)
            {
                setProgressVisible(true);
                pendingCommand = 0;
                if (flipPending)
                {
                    device.sendIOCtrl(0, -16777211, SMsgAVIoctrlSBTReq.parseContent(0));
                }
                if (mirrorPending)
                {
                    device.sendIOCtrl(0, -16777212, SMsgAVIoctrlSBTReq.parseContent(0));
                }
            }
            else
            {
                ToastHelper.makeText(this, R.string.video_setting_reset_succeed).show();
                finish();
            }
        }
        else if (object.equals(confirmButton))
        {
            // Confirm sends only the power frequency choice. A result of -1 means no button is
            // checked, so nothing is sent and the overlay stays hidden; 50 or 60 becomes the
            // request content.
            int v_checked_id = powerFrequencyGroup.getCheckedRadioButtonId();
            if (v_checked_id != -1)
            {
                setProgressVisible(true);
                switch (v_checked_id)
                {
                    case R.id.video_settings_power_frequency_50hz:
                        device.sendIOCtrl(0, -16777210, SMsgAVIoctrlSBTReq.parseContent(50));
                        break;
                    case R.id.video_settings_power_frequency_60hz:
                        device.sendIOCtrl(0, -16777210, SMsgAVIoctrlSBTReq.parseContent(60));
                        break;
                }
            }
        }
        else if (object.equals(cancelButton))
        {
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        int v_flag = -1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_settings);

        Bundle v_bundle = getIntent().getExtras();
        // Both ids must match a camera, ignoring case. The first match becomes device and gets
        // this screen as its listener; with no match the screen closes.
        String v_uuid = v_bundle.getString("key_uuid");
        // getExtras and both strings must be present; a missing extra makes the calls below throw.
        String v_uid = v_bundle.getString("key_uid");
        for (CameraDevice v_camera : MainActivity.cameraList)
        {
            if (v_uuid.equalsIgnoreCase(v_camera.getUuid()) && v_uid.equalsIgnoreCase(v_camera.getUid()))
            {
                device = v_camera;
                device.registerIOTCListener(this);
                break;
            }
        }
        if (device == null)
        {
            finish();
            return;
        }

        // Line breaks are stripped so that parseInt does not meet a trailing newline in the last
        // part.
        String v_current = device.getFirmware().replace("\n", "").replace("\r", "");
        String v_preset = "1.0.3.62";

        // Compare the camera's firmware version with the preset version part by part
        String[] v_current_split = v_current.split("\\.");
        String[] v_preset_split = v_preset.split("\\.");

        int v_iter_size;
        if (v_current_split.length < v_preset_split.length) {
            v_iter_size = v_current_split.length;
            v_flag = -1;
        } else if (v_preset_split.length < v_current_split.length) {
            v_iter_size = v_preset_split.length;
            v_flag = 1;
        } else {
            v_iter_size = v_current_split.length; // either one should be fine
            v_flag = 0;
        }

        int v_current_int = 0;
        int v_preset_int = 0;
        for (int i = 0; i < v_iter_size; i++) {
            // A part that is not a plain integer, such as 3a, throws NumberFormatException out of
            // onCreate.
            v_current_int = Integer.parseInt(v_current_split[i]);
            v_preset_int = Integer.parseInt(v_preset_split[i]);

            if (v_current_int < v_preset_int) {
                v_flag = -1;
                break;
            } else if (v_preset_int < v_current_int) {
                v_flag = 1;
                break;
            }
        }

        oldFirmware = v_flag < 0;
        normalButton = (ImageButton) findViewById(R.id.video_settings_normal);
        normalButton.setLayoutParams(IOTCamViewer.shortButtonParams);
        normalButton.setOnClickListener(this);

        flipButton = (ImageButton) findViewById(R.id.video_settings_flip);
        flipButton.setLayoutParams(IOTCamViewer.shortButtonParams);
        flipButton.setOnClickListener(this);

        mirrorButton = (ImageButton) findViewById(R.id.video_settings_mirror);
        mirrorButton.setLayoutParams(IOTCamViewer.shortButtonParams);
        mirrorButton.setOnClickListener(this);

        rotate180Button = (ImageButton) findViewById(R.id.video_settings_180);
        rotate180Button.setLayoutParams(IOTCamViewer.shortButtonParams);
        rotate180Button.setOnClickListener(this);

        resolutionGroup = (RadioGroup) findViewById(R.id.video_settings_resolution);
        resolutionGroup.setOnCheckedChangeListener(this);

        qvgaBitRateGroup = (RadioGroup) findViewById(R.id.video_settings_bit_rate_qvga);

        vgaBitRateGroup = (RadioGroup) findViewById(R.id.video_settings_bit_rate_vga);

        hdBitRateGroup = (RadioGroup) findViewById(R.id.video_settings_bit_rate_hd);

        qvgaFrameRateGroup = (RadioGroup) findViewById(R.id.video_settings_frame_rate_qvga);

        vgaFrameRateGroup = (RadioGroup) findViewById(R.id.video_settings_frame_rate_vga);

        hdFrameRateGroup = (RadioGroup) findViewById(R.id.video_settings_frame_rate_hd);
        
        powerFrequencyGroup = (RadioGroup) findViewById(R.id.video_settings_power_frequency);
        
        confirmButton = (ImageButton) findViewById(R.id.video_settings_confirm);
        confirmButton.setLayoutParams(IOTCamViewer.shortButtonParams);
        confirmButton.setOnClickListener(this);

        cancelButton = (ImageButton) findViewById(R.id.video_settings_cancel);
        cancelButton.setLayoutParams(IOTCamViewer.shortButtonParams);
        cancelButton.setOnClickListener(this);

        progressContainer = (ViewGroup) findViewById(R.id.video_settings_progressbar_container);
        // The overlay consumes every touch through onTouch, so controls under it cannot be used
        // while a request is pending.
        progressContainer.setOnTouchListener(this);

        if (hideHandler == null) {
            hideHandler = new SettingsResultHandler(this);
        }
        // The overlay goes up before the initial query with content 0 is sent, so the timeout is
        // already running when the reply arrives.
        setProgressVisible(true);
        device.sendIOCtrl(0, -16777193,
                SMsgAVIoctrlSBTReq.parseContent(0));
    }

    protected void onDestroy()
    {
        super.onDestroy();
        // device is null only when onCreate finished early. In that case no listener was
        // registered and progressContainer was never looked up, so both steps must be skipped.
        if (device != null)
        {
            device.unregisterIOTCListener(this);
            setProgressVisible(false);
        }
    }

    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Returns true to consume every touch on the progress overlay.
     */
    public boolean onTouch(View object, MotionEvent event)
    {
        return true;
    }

    /**
     * Only IO control data is used; channel, frame and session callbacks do nothing.
     */
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) { }

    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) { }

    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onLineNm, int frameCount, int incompleteFrameCount) { }

    public void receiveIOCtrlData(Camera camera, int avChannel, int ioCtrlType, byte[] content)
    {
        // Replies from other cameras are ignored by reference comparison. The channel and payload
        // are packed into a Bundle and sent as a Message whose what is the IO control type, so
        // they are handled on messageHandler's thread rather than the caller's.
        if (camera == this.device)
        {
            Bundle v_bundle = new Bundle();
            v_bundle.putInt("avChannel", avChannel);
            v_bundle.putByteArray("data", content);

            Message v_msg = messageHandler.obtainMessage();
            v_msg.what = ioCtrlType;
            v_msg.setData(v_bundle);
            messageHandler.sendMessage(v_msg);
        }
    }

    public void receiveSessionInfo(Camera camera, int resultCode) { }

}
