package com.tutk.P2PCam264;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.tutk.P2PCam264.settings.ConnectionManager;

import java.util.HashMap;
import java.util.Map;

import tw.com.px.hdmommycan.R;

/** Shows and saves the camera's LAN address settings (DHCP or fixed) through its web interface. */
public class NetworkSettings extends CameraScreen {
	private static final String[] KEYS = { "ip", "netmask", "gateway", "dns" };
	private static final int[] FIELDS = { R.id.network_ip, R.id.network_netmask, R.id.network_gateway, R.id.network_dns };
	private Map<String, String> loaded = new HashMap<>();
	private RadioGroup mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!setup(R.layout.network_settings, "key_uuid", "key_uid"))
			return;
		mode = (RadioGroup) findViewById(R.id.network_mode);
		mode.setOnCheckedChangeListener((group, id) -> {
			for (int field : FIELDS)
				findViewById(field).setEnabled(id == R.id.network_static);
		});
		ConnectionManager.getInstance().getNetwork(handler.obtainMessage(READ), camera.getHost(), camera.getCredential());
		setProgressVisible(true);
	}

	private Map<String, String> values() {
		Map<String, String> values = new HashMap<>();
		values.put("mode", mode.getCheckedRadioButtonId() == R.id.network_static ? "static" : "dhcp");
		for (int i = 0; i < KEYS.length; i++)
			values.put(KEYS[i], ((EditText) findViewById(FIELDS[i])).getText().toString().trim());
		return values;
	}

	public void confirm(View v) {
		if (values().equals(loaded)) {
			finish();
			return;
		}
		ConnectionManager.getInstance().setNetwork(handler.obtainMessage(SAVE), camera.getHost(), camera.getCredential(), values());
		setProgressVisible(true);
	}

	@Override
	public boolean handleMessage(Message msg) {
		setProgressVisible(false);
		if (msg.arg1 != 0) {
			ToastHelper.makeText(this, msg.what == READ ? R.string.screens_get_warning : R.string.screens_set_warning).show();
		} else if (msg.what == READ) {
			Map<String, String> values = (Map<String, String>) msg.obj;
			mode.check("static".equals(values.get("mode")) ? R.id.network_static : R.id.network_dhcp);
			for (int i = 0; i < KEYS.length; i++)
				((EditText) findViewById(FIELDS[i])).setText(values.get(KEYS[i]));
			loaded = values();
		} else if (msg.what == SAVE) {
			setResult(RESULT_OK);
			finish();
		}
		return true;
	}
}
