/*
 * Lets the user pick an .xls file from Util.STRSAVEPATH in a spinner and import its first sheet
 * into facilities records through a TagItemHelper. onCreateView inflates the layout, wires the
 * spinner and import image to this fragment, sizes the image by screen class and fills the spinner
 * via LoadFileList. A tap on the import image passes the selected name to copyExcelDataToDatabase,
 * which writes each data row with mDB.updateFacilities and reports the result in a toast.
 * setDBHelper must be called before an import, since mDB starts as null.
 */
package com.landezo.locationmanager;

import android.app.Fragment;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.landezo.locationmanager.common.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jxl.Sheet;
import jxl.Workbook;

public class FragmentDataManager extends Fragment implements  View.OnClickListener, AdapterView.OnItemSelectedListener {
    public static final String ARG_TAP_NUMBER = "tap_number";
    int  deviceType;
	private TagItemHelper mDB = null;
	private Spinner spi_file;
	private ImageView iv_import;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so the helper given to
        // setDBHelper stays set after rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        View rootView = null;
        
        // 화면 디스플레이 타입(Lvdpi, mdpi, hdpi, xhdpi) 구하기위한 함수
    	deviceType = Util.getDisplaySize(getActivity());

    	rootView = inflater.inflate(R.layout.fragment_data_manager, container, false);
    		
    	// These views must be found before setUi and LoadFileList run, as both use them.
    	spi_file = (Spinner)rootView.findViewById(R.id.spi_file_dir);
    	iv_import = (ImageView)rootView.findViewById(R.id.iv_import);
    	spi_file.setOnItemSelectedListener(this);
    	iv_import.setOnClickListener(this);
    	//UI 설정
    	setUi();
    	LoadFileList(); 
        return rootView;
    }
	
    
    /**
     * Rebuilds the spinner from the files now on disk; call it only after onCreateView, because
     * spi_file is set there.
     */
    public void dataRefresh(){
    	LoadFileList();
    }
    
    private void copyExcelDataToDatabase(String strDir, String strFileName)
	{
	    Log.w("ExcelToDatabase", "copyExcelDataToDatabase()");

	    Workbook workbook = null;
	    InputStream is = null;
	    String strTargetFile = strDir + "/" + strFileName;
	    
	    String strMsgFailed = getString(R.string.toast_msg_excel_upload_err);
	    String strMsgSucc = getString(R.string.toast_msg_excel_upload_succ);
	    try
	    {
	        is = new FileInputStream(strTargetFile);
	        // jxl reads only the binary .xls format, which matches the filter in LoadFileList.
	        workbook = Workbook.getWorkbook(is);

	        if (workbook != null)
	        {
	            Sheet sheet = workbook.getSheet(0);
	            if (sheet != null)
	            {
	                // Row 0 is treated as a header and column 0 is never read; the data sits in
	                // columns 1 to 7 as uid, name, x, y, z, lat, lng.
	                int nMaxColumn = 10;
	                int nRowStartIndex = 1;
	                // The last row comes from the length of column 7 (10 - 3), the longitude
	                // column: if that column has 11 cells, nRowEndIndex is 10 and rows 1 to 10 are
	                // imported.
	                int nRowEndIndex = sheet.getColumn(nMaxColumn - 3).length - 1;
	                int nColumnStartIndex = 1;
	                String strUid;
	                String strName;
	                String strX;
	                String strY;
	                String strZ;
	                String strLat;
	                String strLng;
	                for(int nRow = nRowStartIndex; nRow <= nRowEndIndex; nRow++)
	                {
	                    strUid = sheet.getCell(nColumnStartIndex, nRow).getContents();
	                    strName = sheet.getCell(2, nRow).getContents();
	                    strX = sheet.getCell(3, nRow).getContents();
	                    strY = sheet.getCell(4, nRow).getContents();
	                    strZ = sheet.getCell(5, nRow).getContents();
	                    strLat = sheet.getCell(6, nRow).getContents();
	                    strLng = sheet.getCell(7, nRow).getContents();
	                    // mDB must be set by setDBHelper first; otherwise this throws, and the
	                    // catch below shows the failure.
	                    mDB.updateFacilities(strUid, strName, strX, strY, strZ, strLat, strLng);
	                }
	                // Shown once, after every row has been written.
	                Toast.makeText(getActivity(), strMsgSucc, Toast.LENGTH_SHORT).show();
	            }
	            else
	            {
	            	Toast.makeText(getActivity(), strMsgFailed, Toast.LENGTH_SHORT).show();
	            }
	        }
	        else 
	        {
            	Toast.makeText(getActivity(), strMsgFailed, Toast.LENGTH_SHORT).show();
	        }
	        
	    }
	    catch(Exception e)
	    {
	        // Any failure here shows the failure toast. Rows written before it are not undone here.
	        e.printStackTrace();
	        Toast.makeText(getActivity(), strMsgFailed, Toast.LENGTH_SHORT).show();
	    }
	    finally
	    {	
	    	// Runs on success and on failure alike, closing the workbook before the stream it was
	    	// read from.
	    	if(workbook != null) {
	    		workbook.close();
	    	}
	    	if(is != null) {
	    		try { is.close(); } catch (IOException e) { e.printStackTrace(); }
	    	}
	    }
	}
	    
    public void LoadFileList(){
		try{
			// Only names ending in .xls under Util.STRSAVEPATH are offered.
			String[] files = Util.listFile(Util.STRSAVEPATH, ".xls");

		// When the listing is null the spinner keeps whatever adapter it already had.
		if (files != null){
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, files);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spi_file.setAdapter(adapter);
			}
		}catch (SQLiteException e){
			Log.e("dsm362", e.getMessage());
		}
    }
    
	public void setUi(){
		LinearLayout.LayoutParams ivParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Large and xlarge screens get 500 px margins; all other sizes get 100 px.
		if(deviceType == Configuration.SCREENLAYOUT_SIZE_XLARGE || deviceType == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			ivParam.setMargins(500, 500, 500, 500);
		} else {
			ivParam.setMargins(100, 100, 100, 100);
		}
		iv_import.setLayoutParams(ivParam);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_import:
			// An empty spinner or a blank name does nothing, so copyExcelDataToDatabase always
			// gets a non-empty file name.
			if ( spi_file.getSelectedItem() != null) {
				if ( !spi_file.getSelectedItem().toString().isEmpty() ) {
					copyExcelDataToDatabase(Util.STRSAVEPATH, spi_file.getSelectedItem().toString());
				}
			}
			break;
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Choosing a file does nothing by itself; the import starts only from a click on iv_import.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
	}
	
	/**
	 * The host must call this before any import.
	 */
	public void setDBHelper(TagItemHelper dbh){
		mDB = dbh;
	}
}
