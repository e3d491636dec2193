package com.garmerio.video.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import androidx.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.orhanobut.hawk.Hawk;
import com.garmerio.video.R;
import com.garmerio.video.activity.CrashActivity;

import d2.HostVerifiers;

import h1.CrashConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import decoder.StringDecoder;

import security.EnvironmentChecker;
import security.SecurityGuard;

import okhttp3.OkHttpClient;

import app.server.AppStartupHelper;

import app.AppUtils;
import app.EnabledProtocolSocketFactory;
import app.FileUtil;
import app.HttpClientFactory;
import app.OkHttpImageDownloader;
import app.PlayerConfig;
import app.TlsCompatSocketFactory;
import app.UrlBlocker;

import x0.AppSetup;

public final class MyApplication extends MultiDexApplication {


    public ApplicationInfo appInfo;
    public String appLabel = "";



    public String loadAppLabel() {
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            appLabel = "" + appInfo.loadLabel(getPackageManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appLabel;
    }


    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    public final void disableHiddenApiWarning() {
        if (android.os.Build.VERSION.SDK_INT < 28) return;
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field declaredField = cls.getDeclaredField("mHiddenApiWarningShown");
            declaredField.setAccessible(true);
            declaredField.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        disableHiddenApiWarning();
        instance = this;
        if (SecurityGuard.isTampered(this)) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (EnvironmentChecker.isEmulator() || EnvironmentChecker.isDebuggerAttached()
                || EnvironmentChecker.isHooked() || EnvironmentChecker.isRooted()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        SecurityGuard.warn(getString(R.string.security_warn));

        AppSetup.setup(this);
        initHawk();
        CrashConfig.CrashActivityLauncher.create()
                .setMode(0)
                .setTarget(CrashActivity.class)
                .launch();
        HttpClientFactory.init();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.BATTERY_CHANGED"); // 电池状态变化
        registerReceiver(batteryReceiver, filter);
        filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"); // 网络状态变化
        registerReceiver(networkReceiver, filter);
        createAppDir();

        placeholderInit();
        PlayerConfig.resetPlayer();
        initImageLoader();
        UrlBlocker.loadKeywords();
        AppStartupHelper.start(this);
    }

    public final void placeholderInit() {
        // no extra work here
    }

    public static String appDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ShenMa" + File.separator;

    public final void createAppDir() {
        File file = new File(appDirPath);
        if (!file.exists()) {
            file.mkdir();
        } else {
            FileUtil.deleteDirectory(appDirPath);
            file.mkdir();
        }
    }

    public final void initHawk() {
        Hawk.init(this).build();
        if (android.os.Build.VERSION.SDK_INT < 21) {
            putDefault("play_type", 2);
        } else {
            putDefault("play_type", 1);
        }
        putDefault("app_theme", 1);
        putDefault("play_window", 0);
        putDefault("ijk_codec", 1);
        putDefault("play_render", 1);
        putDefault("play_scale", 0);
        putDefault("fast_time", 10);
        putDefault("play_fasttime", 0);
        putDefault("isXWalkView", true);
        putDefault("", 0);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(networkReceiver);
    }

    public final void initImageLoader() {
        try {
            // Platform default trust store
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            TlsCompatSocketFactory tlsCompat = new TlsCompatSocketFactory(trustManager);
            EnabledProtocolSocketFactory enabledProtoFactory = new EnabledProtocolSocketFactory(tlsCompat);

            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .sslSocketFactory(enabledProtoFactory, trustManager)
                    .hostnameVerifier(HostVerifiers.hostnameVerifier);
            final OkHttpClient client = builder.build();

            File cacheDir = new File(getCacheDir().toString(), "UniversalImageLoader");
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true)
                    .build();

            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new UsingFreqLimitedMemoryCache(1024 * 1024 * 4))
                    .diskCacheSize(1024 * 1024 * 50)
                    .memoryCacheSize(1024 * 1024 * 4)
                    .threadPoolSize(5)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .diskCacheFileCount(500)
                    .imageDownloader(new OkHttpImageDownloader(this, client))
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .diskCache(new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 1024 * 1024 * 50, 500))
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .imageDecoder(new BaseImageDecoder(true))
                    .defaultDisplayImageOptions(options)
                    .build();

            ImageLoader.getInstance().init(configuration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void putDefault(String key, Object value) {
        if (!Hawk.contains(key)) {
            Hawk.put(key, value);
        }
    }

    public static String lastIntentExtra = "";

    // 电池和网络状态监听
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(StringDecoder.decode("", ""))) {
                int status = intent.getIntExtra(StringDecoder.decode("", ""), 0);
                int health = intent.getIntExtra(StringDecoder.decode("", ""), 0);
                boolean present = intent.getBooleanExtra(StringDecoder.decode("", ""), false);
                int voltage = intent.getIntExtra(StringDecoder.decode("", ""), 0);
                int temperature = intent.getIntExtra(StringDecoder.decode("", ""), 0);
                int batteryPercent = intent.getIntExtra(StringDecoder.decode("", ""), 0);
                int maxCurrent = intent.getIntExtra(StringDecoder.decode("", ""), 0);
                int maxVoltage = intent.getIntExtra(StringDecoder.decode("", ""), 0);
                int chargeType = intent.getIntExtra(StringDecoder.decode("", ""), 0);
                lastIntentExtra = intent.getStringExtra(StringDecoder.decode("", ""));
                switch (status) {
                    case 1:
                        StringDecoder.decode("", "");
                        break;
                    case 2:
                        StringDecoder.decode("", "");
                        break;
                    case 3:
                        StringDecoder.decode("", "");
                        break;
                    case 4:
                        StringDecoder.decode("", "");
                        break;
                    case 5:
                        StringDecoder.decode("", "");
                        break;
                }
                switch (health) {
                    case 1:
                        StringDecoder.decode("", "");
                        break;
                    case 2:
                        StringDecoder.decode("5AdodA==\n", "");
                        break;
                    case 3:
                        StringDecoder.decode("", "");
                        break;
                    case 4:
                        StringDecoder.decode("", "");
                        break;
                    case 5:
                        StringDecoder.decode("", "");
                        break;
                    case 6:
                        StringDecoder.decode("", "");
                        break;
                }
                switch (maxCurrent) {
                    case 1:
                        StringDecoder.decode("", "");
                        break;
                    case 2:
                        StringDecoder.decode("", "");
                        break;
                }
            }
        }
    };

    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(StringDecoder.decode("", ""))) {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(StringDecoder.decode("", ""));
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork == null || !activeNetwork.isConnected()) {
                    AppUtils.showToast(context, getString(R.string.error_connect_fail), R.drawable.ic_error);
                }
            }
        }
    };
}
