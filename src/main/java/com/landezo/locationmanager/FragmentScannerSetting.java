/*
 * Shows the settings of the connected scanner and passes each change made on screen to the
 * SwingAPI object, while the Apply methods do the reverse, turning string values into widget
 * states. onCreateView binds the widgets, starts them in the disconnected state through
 * setConnected(null) and installs the listeners that call mSwing. setSwing must therefore be
 * called before the user touches any control, because mSwing starts as null. setConnected later
 * makes the controls clickable or not as a device comes and goes. RF power and threshold share one
 * list of labels from 30 down to 3 but map its positions differently.
 */
package com.landezo.locationmanager;

import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.landezo.locationmanager.common.Util;

public class FragmentScannerSetting extends Fragment {

    public static final String ARG_TAP_NUMBER = "tap_number";

    private ScrollView fragment_view;
    private SwingAPI mSwing = null;

    private ImageView device_image;
    private TextView device_name;
    private TextView device_mac;
    private TextView value_battery;

    private Spinner value_rfpower;
    private ArrayAdapter<CharSequence> mAdapterVolume;

    private Spinner value_th;
    private Spinner value_volume;

    private Spinner value_unit;

    private WidgetSlideButton value_report;

    private WidgetSlideButton value_continuous;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the SwingAPI handed over by
        // setSwing stays set while onCreateView builds fresh views.
        setRetainInstance(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // Menu Fragment Creation.
        fragment_view = (ScrollView)rootView.findViewById(R.id.view_setting);

        device_image = (ImageView)rootView.findViewById(R.id.imageConnectedDevice);
        device_name = (TextView)rootView.findViewById(R.id.idConnectedDevice);
        device_mac = (TextView)rootView.findViewById(R.id.macConnectedDevice);

        value_rfpower =  (Spinner) rootView.findViewById(R.id.spinner_rf_power);
        value_th =  (Spinner) rootView.findViewById(R.id.spinner_rf_th);
        value_unit = (Spinner) rootView.findViewById(R.id.spinner_down_unit);

        value_volume = (Spinner)rootView.findViewById(R.id.spinner_device_volume);

        value_report  = (WidgetSlideButton) rootView.findViewById(R.id.slideButtonReport);
        value_continuous= (WidgetSlideButton)rootView.findViewById(R.id.slideButtonContinuous);

        value_battery = (TextView)rootView.findViewById(R.id.tvvBattery);

        // Called only after every view field is bound, since setConnected writes to all of them;
        // it leaves the screen showing no device, with the controls not clickable.
        setConnected(null);

        value_report.setOnCheckChangedListener(new WidgetSlideButton.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(View v, boolean isChecked) {
                // The slide state is the inverse of what is sent: checked turns all-tag reporting
                // off and is stored as "1"; ApplyReport keeps the same inversion by checking the
                // slide for a device value of 0.
                mSwing.swing_setAllTagReport(!isChecked);
                Util.saveSetting(getActivity(), MainActivity.REPORT_MODE, isChecked ? "1" : "0");
            }
        });


        value_continuous.setOnCheckChangedListener(new WidgetSlideButton.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(View v, boolean isChecked) {
                mSwing.swing_setContinuous(isChecked);
            }
        });

        // BUZZER VOLUME
        mAdapterVolume = ArrayAdapter.createFromResource(getActivity(),
                R.array.volume_array, android.R.layout.simple_spinner_dropdown_item);
        mAdapterVolume.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        value_volume.setAdapter(mAdapterVolume);
        // Selected before the listener is set, so the first layout sends no value the user did not
        // choose. The same holds for the spinners below.
        value_volume.setSelection(0, false);
        value_volume.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Sends only when the position differs from g_volume, so selecting the value
                // SwingAPI already holds causes no call.
                if (mSwing.g_volume != position) {
                    mSwing.swing_setBuzzerVolume(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // RF POWER
        ArrayAdapter<CharSequence> mAdapterPower = ArrayAdapter.createFromResource(getActivity(),
                R.array.rfpower_array, android.R.layout.simple_spinner_dropdown_item);
        mAdapterPower.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Labels run from 30 down to 3, 28 entries, so position p shows 30 - p; RF power sends p
        // itself and threshold sends the label value.
        String pwrs[] = {"30", "29", "28", "27", "26", "25", "24", "23", "22", "21", "20", "19", "18", "17", "16", "15", "14", "13", "12", "11", "10", "9",
                "8", "7", "6", "5", "4", "3"};

        ArrayAdapter<String> th_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                pwrs);
        th_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        value_rfpower.setAdapter(th_adapter);
        value_rfpower.setSelection(0, false);
        value_rfpower.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is sent as is: choosing the third entry, labelled "28", sends 2.
                int atten = position;

                if (mSwing.g_rf_atten != atten) {
                    Log.d("DEBUG", "SETTING+POWER : " + String.valueOf(atten));
                    mSwing.swing_setPower(atten);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // THRESHOLD
        value_th.setAdapter(th_adapter);
        value_th.setSelection(0, false);
        value_th.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Converts the position back to the label value: position 5, labelled "25", sends
                // 25. Unlike the other spinners, this one sends without comparing against a held
                // value.
                int th_value = 30 - position;

                mSwing.swing_setThreshold(th_value);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // UNIT
        String str[] = {"0", "1", "2", "3", "4", "5", "6"};
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                str);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        value_unit.setAdapter(spinnerArrayAdapter);
        value_unit.setSelection(0, false);
        value_unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Parses the chosen label rather than using the position; with labels 0 to 6 both
                // agree, but the label is what reaches swing_setUnit.
                mSwing.swing_setUnit(Integer.parseInt(value_unit.getItemAtPosition(position).toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();
        Log.i("ScannerSettingFragment", "onDestroy");
    }

    public void setSwing(SwingAPI swing)
    {
        // Must be set before any listener installed in onCreateView fires, since each of them
        // calls through mSwing.
        mSwing = swing;
    }

    public void ApplyBattery(String volt, String percent)
    {
        // For example "3.7" and "80" show as "3.7 Volts, 80%"; the doubled percent sign prints one
        // literal percent.
        value_battery.setText(String.format("%s Volts, %s%%", volt, percent));
    }

    public void setConnected(BluetoothDevice scanner)
    {
        String str_device_name = "-";
        String str_device_mac = "00:00:00:00:00:00";
        boolean enabled = false;

        // With no device, the screen shows "-" and an all-zero MAC, and all controls are made not
        // clickable.
        if ( scanner != null )
        {
            str_device_name = scanner.getName();
            str_device_mac = scanner.getAddress();
            enabled = true;
        }

        Log.i("dsm362", String.format("New scanner: %s", str_device_name));

        // DEVICE NAME
        String upperName = str_device_name == null ? null : str_device_name.toUpperCase();
        if(upperName == null)
            device_image.setImageResource(R.drawable.ic_action_cancel);
        else if (upperName.startsWith("SWINGU"))
            device_image.setImageResource(R.drawable.swing_u);
        else if (upperName.startsWith("SWINGH"))
            device_image.setImageResource(R.drawable.swing_h);
        else if (upperName.startsWith("SWING"))
            device_image.setImageResource(R.drawable.swing);

        fragment_view.setEnabled(enabled);
        device_name.setText(str_device_name);
        device_mac.setText(str_device_mac);
        value_rfpower.setClickable(enabled);
        value_th.setClickable(enabled);
        value_volume.setClickable(enabled);
        value_unit.setClickable(enabled);

        value_report.setClickable(enabled);
        value_continuous.setClickable(enabled);
    }

    public void ApplyVolume(String volume)
    {
        int value;

        Log.d("dsm362", String.format("ApplyVolume: %s", volume));

        // The trimmed string is used directly as the spinner position; a non-numeric value throws
        // NumberFormatException.
        value = Integer.parseInt( volume.trim() );
        value_volume.setSelection(value);
    }

    public void ApplyContinuous(String var_continue)
    {
        int value;

        Log.d("dsm362", String.format("ApplyContinuous: %s", var_continue));

        value = Integer.parseInt( var_continue.trim() );

        // Any nonzero value, not just 1, turns the slide on.
        if (value == 0)
            value_continuous.setChecked(false);
        else
            value_continuous.setChecked(true);

    }

    public void ApplyReport(String var_report)
    {
        int value;

        Log.d("dsm362", String.format("ApplyReport: %s", var_report));

        value = Integer.parseInt( var_report.trim() );
        if(value == 0)
            value_report.setChecked(true);
        else
            value_report.setChecked(false);
    }

    public void ApplyRFpower(String var_rfpower)
    {
        int value;

        Log.d("dsm362", String.format("ApplyRFpower: %s", var_rfpower));

        value = Integer.parseInt( var_rfpower.trim() );
        // The value is taken as a position in the 30-to-3 list, so "0" selects the entry labelled
        // "30".
        value_rfpower.setSelection(value);
    }

    public void ApplyThreshold(String var_th)
    {
        int value;

        Log.d("dsm362", String.format("ApplyThreshold: %s", var_th));

        // Inverse of the threshold listener: "25" gives position 5; values from 3 to 30 map onto
        // the 28 entries.
        value =  30 - Integer.parseInt( var_th.trim() );

        value_th.setSelection(value);
    }

    public void ApplyUnit(String var_unit)
    {
        Log.d("dsm362", String.format("ApplyUnit: %s", var_unit.trim() ));
        String item;

        // Try item & Stop
        for (int i = 0; i < value_unit.getCount(); i++)
        {
            item =  value_unit.getItemAtPosition(i).toString();
            Log.d("dsm362", String.format("ApplyUnit: item: %s", item ));
            // Compared untrimmed against the labels, so a value with surrounding whitespace
            // matches no entry and leaves the selection unchanged, even though the log line shows
            // it trimmed.
            if (var_unit.equals(item) ) {
                value_unit.setSelection(i);
                Log.d("dsm362", String.format("ApplyUnit: i = %d", i));
                break;
            }
        }
    }

}
