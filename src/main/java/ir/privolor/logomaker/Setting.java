/*
 * Thin wrapper over the private SETTING SharedPreferences, plus helpers for the app's external
 * Downloads folder. Writes use apply, so they reach disk asynchronously, but a later read in the
 * same process already sees the new value.
 */
package ir.privolor.logomaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;

public class Setting {

	private SharedPreferences shp;
	private Context context;

	public Setting(Context context) {
		this.context = context;
		shp = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
	}

	/**
	 * Returns true until the flag for strt is cleared. With resstrt true, the same call clears the
	 * flag, so only the first such call sees true.
	 */
	public boolean getIsFrst(String strt, boolean resstrt) {
		boolean isF = shp.getBoolean("ISFRST" + strt, true);
		if (resstrt)
			setIsFrst(strt, false);
		return isF;
	}

	public void setIsFrst(String strt, boolean is) {
		shp.edit().putBoolean("ISFRST" + strt, is).apply();
	}


	public void setNotifShowd(int id) {
		shp.edit().putBoolean("shn_" + id, true).apply();
	}

	public boolean getNotifShowd(int id) {
		return shp.getBoolean("shn_" + id, false);
	}

	public void setFirstOpenAppDate() {
		// The one-shot flag lets the date be written only once. Month is shifted by one because
		// Calendar.MONTH is zero-based, and no field is zero-padded, so month 0 is stored as 1,
		// not 01.
		if (getIsFrst("fOP1sDT", true)) {
			Calendar calendar = Calendar.getInstance();
			String formatedDate = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
			shp.edit().putString("frstOA1", formatedDate).apply();
		}
	}

	public String getFirstOpenAppDate() {
		// If the one-shot flag was already used up without a date being stored, this still returns
		// null.
		if(shp.getString("frstOA1", null)==null)
			setFirstOpenAppDate();
		 return shp.getString("frstOA1", null);
	}


	public File geDLZipFile(String file_name_without_ext) {
		return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + file_name_without_ext + ".zip");
	}

	public  void DeleteDLdZipFiles() {

		File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (folder != null) {
			File[] files = folder.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					// Only .zip files whose path contains logoMaker are removed; other downloads
					// stay.
					return pathname.getPath().contains("logoMaker") && pathname.getPath().endsWith(".zip");
				}
			});
			for (File file : files)
				file.delete();
		}

	}
	public File geDLFiles() {
		return new File(getDlFilesPath());
	}
	public String getDlFilesPath() {
		return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator;
	}


	public String getTextEditorLastSlctdFont() {

		return shp.getString("lstfet1", getDlFilesPath()+"/fonts/Fa/Homa.ttf");
	}

	public void setTextEditorLastSlctdFont(String font_path) {
		shp.edit().putString("lstfet1", font_path).apply();
	}

	public int getColorPickerLastSlctdColor() {
		// Returns -1 when nothing is stored, which as an ARGB int is opaque white.
		return shp.getInt("lscpsc", -1);
	}

	public void setColorPickerLastSlctdColor(int color) {
		shp.edit().putInt("lscpsc", color).apply();
	}

	public String getUserServerId() {
		return shp.getString("usIdw", null);
	}

	public void setUserServerId(String id) {
		shp.edit().putString("usIdw", id).apply();
	}


	public int getNightMode() {
		// Returns -100 when no mode has been stored.
		return shp.getInt("lNightM", -100);
	}

	public void setNightMode(int state) {
		shp.edit().putInt("lNightM", state).apply();
	}
}
