/*
 * Shows a promotional game image and, when tapped, either launches that game if it is installed or
 * starts downloading its APK through DownloadMgr. setAdData supplies the GameBean and loads its
 * picture with Glide, and until it has been called taps do nothing. The isDownloading flag,
 * updated from the download listener, stops another download from starting while one is reporting
 * progress.
 */
package demo.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qm.hbcy.R;

import demo.GameDef;
import demo.bean.GameBean;
import demo.net.ReportUtil;
import demo.utils.DownloadMgr;

public class MyADView extends ConstraintLayout {
    private Context mContext;
    /**
     * Set true by any progress below 1 and cleared by progress 1 or onFail; it is read only on the
     * click path.
     */
    private boolean isDownloading = false;
    private GameBean mGameData;
    private ImageView ivAd;
    private ConstraintLayout clAd;

    public MyADView(Context context) {
        this(context, null);
    }

    public MyADView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyADView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        // Inflates view_my_ad attached to this view, so iv_ad and cl_ad are found among its own
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_my_ad, this, true);
        ivAd = findViewById(R.id.iv_ad);
        clAd = findViewById(R.id.cl_ad);
        clAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGameData != null) {
                    // Every tap with game data is reported, whether it leads to a launch or a
                    // download.
                    ReportUtil.reportEvent("" + GameDef.EVENT_OutGame_Show_NoAd, "2", "" + mGameData.getGameid());

                    PackageInfo packageInfo = null;
                    try {
                        // Same test as DownloadMgr.checkIsInstall: a NameNotFoundException leaves
                        // packageInfo null, which sends the tap to the download branch.
                        packageInfo = mContext.getPackageManager().getPackageInfo(mGameData.getPackagename(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (packageInfo != null) {
                        Intent launchIntent = mContext.getPackageManager()
                                .getLaunchIntentForPackage(mGameData.getPackagename());
                        // A package with no launchable activity yields null here, and the tap then
                        // does nothing further.
                        if (launchIntent != null) {
                            mContext.startActivity(launchIntent);
                        }
                    } else {
                        if (isDownloading) {
                            Toast.makeText(mContext, "正在下载中哦~", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Log.d("MainActivity", "点击了哦:" + mGameData.getDownloadlink().trim());
                        Toast.makeText(mContext, "开始下载~", Toast.LENGTH_SHORT).show();
                        // The game name becomes the saved file's base name, so it decides whether
                        // an earlier download is reused instead of fetched again.
                        DownloadMgr.getInstance().downloadByHttp(mContext,
                                mGameData.getDownloadlink().trim(),
                                mGameData.getPackagename(),
                                mGameData.getGamename(),
                                new DownloadMgr.OnProgressListener() {
                            @Override
                            public void onProgress(float progress) {
                                // An exact comparison with 1 matches because DownloadMgr sends a
                                // literal 1 on completion and for an already saved file.
                                if (progress != 1) {
                                    isDownloading = true;
                                } else {
                                    isDownloading = false;
                                }
                            }

                            @Override
                            public void onFail() {
                                isDownloading = false;
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Replaces the current game; DiskCacheStrategy.ALL keeps both the source and the transformed
     * image on disk, so the picture can reload without being fetched again.
     */
    public void setAdData(GameBean gameData) {
        mGameData = gameData;
        Glide.with(mContext)
                .load(mGameData.getGamepicture())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivAd);
    }
}
