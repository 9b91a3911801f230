/*
 * Downloads a zip archive for a given folder and file path, then extracts it into a download
 * folder while a two-step indicator shows progress. The static beginDownload starts this activity
 * with type and filePath extras, and onCreate passes them to the instance beginDownload. Its
 * completion callback hands the zip to startExractThread, which runs extractFile on a new thread
 * and finishes the activity when that returns. Back is blocked throughout, so onCansel is the only
 * way out before the end.
 */
package ir.privolor.logomaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kofigyan.stateprogressbar.StateProgressBar;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.HttpUtil;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import ir.privolor.logomaker.Extera;
import ir.privolor.logomaker.R;
import ir.privolor.logomaker.Setting;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

public class ExtractDataActivity extends AppCompatActivity {
    ProgressBar prg;
    TextView cur_prg, max_prg;
    TextView txtPrg;
    TextView txt_cansel;
    StateProgressBar stateProgressBar;
    Setting setting;
    /**
     * Current ellipsis shown after the extraction message, changed on each progress poll.
     */
    String dot = ".";
    /**
     * Handle for the running download, kept so onCansel can cancel it. It stays null until the
     * instance beginDownload starts the request.
     */
    Future<File> dlMng;
/**
 * Entry point for other screens. The type becomes the server folder name, and filePath is the
 * local target path without the .zip suffix.
 */
public static void beginDownload(Context context, String type, String filePath) {
    Intent intent = new Intent(context, ExtractDataActivity.class);
    intent.putExtra("filePath", filePath);
    intent.putExtra("type", type);
    context.startActivity(intent);
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_data);
        setting = new Setting(this);
        prg = findViewById(R.id.prg);
        txtPrg = findViewById(R.id.txtPrg);
        txtPrg.setTextDirection(View.TEXT_DIRECTION_RTL);
        max_prg = findViewById(R.id.max_prg);
        cur_prg = findViewById(R.id.cur_prg);
        txt_cansel = findViewById(R.id.txt_cansel);
        stateProgressBar = findViewById(R.id.sprg);
        String[] descriptionData = {getString(R.string.download), getString(R.string.extract)};
        stateProgressBar.setStateDescriptionData(descriptionData);
        stateProgressBar.enableAnimationToCurrentState(true);
        stateProgressBar.setMaxStateNumber(StateProgressBar.StateNumber.TWO);
        stateProgressBar.setStateDescriptionTypeface("fonts/Fa/Estedad-Medium.ttf");
        stateProgressBar.setStateNumberTypeface("fonts/Fa/Estedad-Medium.ttf");
        // Without a filePath extra there is nothing to download, so the screen closes at once.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().hasExtra("filePath")) {
            beginDownload(getIntent().getExtras().getString("type"), getIntent().getExtras().getString("filePath"));
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is refused with a wait message, so the work can only be stopped through onCansel.
        Toast.makeText(this, getString(R.string.plz_waite), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    public void beginDownload(final String folder, String filepath){

        // The server path is the folder plus the last segment of filepath with .zip added. For
        // folder "stk" and filepath ".../stk/abc", the request ends in "stk/abc.zip" and the
        // archive is saved as ".../stk/abc.zip".
        String fileOnWeb="https://dl.logoapp.example/logomaker/"+folder+"/"+(filepath.substring(filepath.lastIndexOf(File.separator)+1))+".zip";
        Log.d("fileOnWeb",fileOnWeb+"");
        File file;


        try {
            // Creates the parent directory so the download has somewhere to write. A filepath with
            // no separator makes substring throw, and the activity then closes.
            file=new File(filepath.substring(0,filepath.lastIndexOf(File.separator)));
            file.mkdirs();

        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }



        // Step one marks the download phase; startExractThread moves the indicator to step two.
        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
        dlMng=
                AsyncHttpClient.getDefaultInstance().executeFile(
                new AsyncHttpRequest(Uri.parse(fileOnWeb),"GET"), filepath+".zip",
                new AsyncHttpClient.FileCallback() {
                    // Counts progress callbacks since the last text refresh; each request has its
                    // own callback object and counter.
                    int cnt=0;
                    @Override
                    public void onConnect(AsyncHttpResponse response) {
                        super.onConnect(response);



                        // The bar maximum is in kilobytes from the Content-Length header, so
                        // 2,048,000 bytes gives 2000.
                        long dataSize=HttpUtil.contentLength(response.headers());
                        prg.setMax((int) (dataSize/1024));

                    }

                    @Override
                    public void onProgress(AsyncHttpResponse response, final long downloaded, final long total) {
                        super.onProgress(response, downloaded, total);
                        System.out.println("**dld:"+downloaded+" / "+total+" cnt="+cnt);
                        // refresh the progress texts only every 50 callbacks
                        if(cnt>=50){
                            System.out.println("**dld: in update Progress");
                            // cnt climbs from 0 to 50 over fifty skipped callbacks, so the refresh
                            // runs on every 51st callback and the count then starts again.
                            cnt=0;
                            try {
                                runOnUiThread(() -> {
                                    max_prg.setText(Extera.seRaghmBandi(downloaded / 1024 + "") + "KB/" + Extera.seRaghmBandi(total / 1024 + "") + "KB");
                                    // Integer division truncates, so 512,000 of 1,024,000 bytes
                                    // shows 50% and 1,023,999 bytes still shows 99%.
                                    cur_prg.setText(Math.round(downloaded * 100 / total) + "%");
                                    txtPrg.setText("Downloading....در حال بارگیری");
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            cnt+=1;
                        }
                    }

                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse source, final File result) {
                        if(e==null){
                            Log.d("**dl","dl cmpltd");
                            // onCansel can only cancel the download, so the cancel label is greyed
                            // out and made unclickable once extraction starts.
                            if(result.exists()) {
                                runOnUiThread(()->{
                                    txt_cansel.setEnabled(false);
                                    txt_cansel.setClickable(false);
                                    txt_cansel.setTextColor(Color.GRAY);
                                });
                                startExractThread(result.getPath());
                                Log.d("**dl","extract requested.");
                            }else{
                                // A completed request with no file on disk closes the activity
                                // without a message.
                                finish();
                            }
                        }else{
                            // Any download error shows a toast in two languages, logs the stack
                            // trace and closes the screen.
                            runOnUiThread(()->Toast.makeText(ExtractDataActivity.this, "خطایی رخ داد مجددا تلاش کنید...\n An error has occurred....", Toast.LENGTH_SHORT).show());
                            Log.e("errDl: ",Log.getStackTraceString(e));
                            finish();

                        }
                    }
                });



    }
    public void onCansel(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert)
                .setMessage(R.string.cansel_downloand)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // The screen closes only when a download handle exists; with dlMng null, the
                    // dialog just dismisses.
                    if (dlMng != null) {
                        dlMng.cancel(true);
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel2, (dialog, which) -> {
                })
                .show();
    }

    public void startExractThread(String dldZipPath) {
        // This method is called from the download callback, so its view changes are posted to the
        // main thread. They show the extraction panel and move the indicator to step two.
        runOnUiThread(() -> {
            txtPrg.setText("شروع استخراج...");
            findViewById(R.id.rl_prg).setVisibility(View.VISIBLE);
            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
        });
        // fromCallable runs extractFile on a new thread and delivers its Boolean on the main
        // thread.
        Single.fromCallable(() -> extractFile(dldZipPath))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onStart() {
                        System.out.println("**dl extract Started");
                    }

                    @Override
                    public void onSuccess(Boolean value) {
                        // extractFile catches its own zip and interrupt errors and returns false.
                        // A failed extraction therefore also ends here, where the archive is
                        // deleted and the screen closed.
                        System.out.println("**dl extracted: " + value);
                        new File(dldZipPath).delete();
                        finish();
                    }

                    @Override
                    public void onError(Throwable t) {
                        System.out.println("**dl extract error");
                        t.printStackTrace();
                        // Only exceptions that escape extractFile reach this branch, and the
                        // dialog finishes the activity when it is dismissed.
                        new AlertDialog.Builder(ExtractDataActivity.this)
                                .setTitle(getString(R.string.endofoperation))
                                .setMessage(getString(R.string.err_try))
                                .setOnDismissListener(dialog -> finish())
                                .show();
                        dispose();
                    }
                });
    }

    public boolean extractFile(String filePath) {
        // Entries are written into the folder from setting.geDLFiles(), not into the directory
        // where the zip was downloaded.
        File outFolder = setting.geDLFiles();
        try {
            ZipFile zipFile = new ZipFile(filePath, "<zip-password>".toCharArray());
            // Every entry name is checked before anything is written. A single entry that resolves
            // outside outFolder aborts the whole extraction, and no file is extracted.
            for (FileHeader header : zipFile.getFileHeaders()) {
                if (!isInsideFolder(outFolder, header.getFileName())) {
                    throw new ZipException("Entry outside target folder: " + header.getFileName());
                }
            }
            // In thread mode, extractAll returns at once and the work continues in the background,
            // so the loop below polls the monitor until it is no longer busy.
            zipFile.setRunInThread(true);
            zipFile.extractAll(outFolder.getPath());
            ProgressMonitor monitor = zipFile.getProgressMonitor();
            prg.setMax(100);
            // poll the extraction progress every half second
            while (monitor.getState() == ProgressMonitor.State.BUSY) {
                runOnUiThread(() -> {
                    int curPrg = monitor.getPercentDone();
                    max_prg.setText("100%");
                    cur_prg.setText(curPrg + "%");
                    // The suffix cycles ".", "..", "..." and back on each poll, so it changes
                    // every half second.
                    dot = dot.equals(".") ? ".." : dot.equals("..") ? "..." : ".";
                    txtPrg.setText(getString(R.string.wait_dont_exit) + dot + "\n" + getString(R.string.extract) + " " + monitor.getFileName());
                    // The bar stays one step behind the reported percent, so 37% shows as 36, and
                    // 0 or less stays at 0.
                    prg.setProgress(curPrg <= 0 ? 0 : curPrg - 1);
                });
                Thread.sleep(500);
            }
            // After the loop the monitor holds the outcome. Any result other than SUCCESS is
            // thrown as a ZipException so the catch below reports it.
            if (monitor.getResult() != ProgressMonitor.Result.SUCCESS)
                throw new ZipException(monitor.getException());
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
            // The toast includes the zip error message and is posted to the main thread, because
            // this code runs on the extraction thread.
            runOnUiThread(() ->
                    Toast.makeText(
                            ExtractDataActivity.this,
                            "خطای بازگشایی فایل ـ فایل بد دانلود شده!" + e.getMessage(),
                            Toast.LENGTH_LONG)
                            .show());

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception, so false means the archive was not fully
        // extracted.
        return false;
    }

    /**
     * Resolves both paths canonically, which collapses ".." segments and links. It accepts the
     * entry only if it is the base itself or lies beneath it. With base /data/out, "img/a.png"
     * gives /data/out/img/a.png and passes, while "../a.png" gives /data/a.png and fails. The
     * added separator also rejects a sibling such as /data/outside, and IO errors are wrapped in
     * ZipException so callers handle one type.
     */
    private static boolean isInsideFolder(File base, String entryName) throws ZipException {
        try {
            String basePath = base.getCanonicalPath();
            String target = new File(base, entryName).getCanonicalPath();
            return target.equals(basePath) || target.startsWith(basePath + File.separator);
        } catch (IOException e) {
            throw new ZipException(e);
        }
    }
}
