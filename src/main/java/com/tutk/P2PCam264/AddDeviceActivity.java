/*
 * Gathers the UID of a camera to add, which can be typed, filled from a scan result, or picked
 * from a LAN search list. It then opens CameraAdd with that UID and the picked device's IP.
 * AP-mode setup can also be opened from here. A successful result from either of those screens is
 * passed back unchanged as this screen's own result, which closes it. A successful result for
 * request code 0 only fills the UID field from its SCAN_RESULT extra.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.LanDevice;

import java.util.ArrayList;
import java.util.List;

import tw.com.px.hdmommycan.R;

public class AddDeviceActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText uidInput;
	private ListView lanList;
	/**
	 * Kept parallel to the rows in lanList, so row position i is lanDevices[i]. onItemClick relies
	 * on this.
	 */
	private LanDevice[] lanDevices = new LanDevice[0];
	/**
	 * The last LAN row the user tapped. It stays set even if the UID field is edited afterwards,
	 * which is why onClick checks its UID again.
	 */
	private LanDevice picked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device);
		uidInput = (EditText) findViewById(R.id.add_device_uid);
		lanList = (ListView) findViewById(R.id.add_device_lan_list);
		lanList.setOnItemClickListener(this);
		findViewById(R.id.add_device_scan).setOnClickListener(new ScanQrClickListener(this));
		findViewById(R.id.add_device_search).setOnClickListener(this);
		findViewById(R.id.add_device_next).setOnClickListener(this);
		findViewById(R.id.add_device_ap_mode).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_device_search:
			// The array and the adapter are replaced together so that positions stay in step. A
			// search that finds nothing leaves the list empty.
			lanDevices = Camera.searchLan();
			List<String> rows = new ArrayList<String>();
			for (LanDevice device : lanDevices)
				rows.add(device.uid + "\n" + device.ip);
			lanList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
			break;
		case R.id.add_device_next:
			String uid = uidInput.getText().toString().trim();
			// The text is trimmed first, so a field holding only spaces counts as empty and the
			// alert is shown.
			if (uid.length() == 0) {
				MainActivity.showAlert(this, getText(R.string.tips_warning), getText(R.string.add_device_uid_empty), getText(R.string.ok));
				return;
			}
			// The LAN address only goes with the UID it was found for.
			String ip = picked != null && picked.uid.equalsIgnoreCase(uid) ? picked.ip : "";
			// Request codes 1 and 2 both reach the else branch of onActivityResult. For example,
			// picked uid "abc" with the field set to "ABC" sends picked.ip, while any other UID
			// sends "".
			startActivityForResult(new Intent(this, CameraAdd.class).putExtra("key_uid", uid).putExtra("key_ip", ip), 1);
			break;
		case R.id.add_device_ap_mode:
			startActivityForResult(new Intent(this, ApModeSettings.class), 2);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position comes from lanList, whose rows were built from lanDevices in the same
		// order.
		picked = lanDevices[position];
		uidInput.setText(picked.uid);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result or one without data is ignored, and this screen stays open.
		if (resultCode != RESULT_OK || data == null)
			return;
		if (requestCode == 0)
			uidInput.setText(data.getStringExtra("SCAN_RESULT"));
		else {
			// Hands the added camera's data on to the screen that opened this one.
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
