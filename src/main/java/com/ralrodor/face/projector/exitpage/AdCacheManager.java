/*
 * Keeps a local ad list of up to 12 entries in step with a remote JSON feed and caches each
 * entry's icon as a PNG in external storage. refreshAdsInBackground starts a worker thread that
 * runs fetchAds. fetchAds records in ExitActivity.showLoading whether the device is offline,
 * parses both the cached list and the fetched list, and passes them to mergeAndPublish. The merge
 * either patches the cached entries in place (updateAdsList) or rebuilds them from the fetched
 * list (copyAdsIntoList), downloads icons through downloadBitmap and saveBitmapToFile, and writes
 * the result back through ExitActivity.writeCache. The offline flag must be set before the fetch
 * and the downloads, because both read it to decide whether to skip network access.
 */
package com.ralrodor.face.projector.exitpage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdCacheManager {

    public static boolean loading = false;
    static String adsJsonPath;
    /**
     * Saving (prefix, index, .png) and the check in isInAdsFolder both build on this prefix, so
     * icon N always lands at the same path and is overwritten on the next save.
     */
    private static String closeImagePrefix;

    static {
        // cached ad list
        adsJsonPath = Environment.getExternalStorageDirectory() + "/.AppMaker/ads/ads.json";
        // prefix of the saved icon files (close_N.png)
        closeImagePrefix = Environment.getExternalStorageDirectory() + "/.AppMaker/ads/close_";
    }

    // Refreshes ad metadata in the background. Skips if neither
    // storage permission is granted.
    public static void refreshAdsInBackground(final Context context) {
        // Either permission alone is enough to continue; with neither, no thread starts and
        // nothing on disk changes.
        boolean enoughPermissions =
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!enoughPermissions) {
            return;
        }

        // The fetch does blocking network and file work, so it runs on a new thread and not the
        // caller's; each call starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchAds(context);
            }
        }).start();
    }

    private static void fetchAds(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as offline. The flag is stored before any fetch because
        // loadAdListFromNetwork and downloadBitmap check it to skip network access.
        boolean noNetwork = activeNetwork == null || !activeNetwork.isConnectedOrConnecting();
        ExitActivity.showLoading = noNetwork;

        ArrayList<AppInfo> cachedList = new ArrayList<>();
        // An empty cache string yields an empty list, which later sends mergeAndPublish down the
        // rebuild path.
        String cachedJson = ExitActivity.readCache();
        if (cachedJson.length() > 0) {
            cachedList = parseAdList(cachedJson, false);
        }

        ArrayList<AppInfo> netList = loadAdListFromNetwork();

        mergeAndPublish(cachedList, netList);
    }

    /**
     * Rebuilds mylist from the first 12 fetched entries. Icons of the old entries are deleted
     * first, but only those inside the ads folder, so a cached path pointing elsewhere is left
     * alone. It always returns true, so the caller always writes the cache after a rebuild.
     */
    private static boolean copyAdsIntoList(ArrayList<AppInfo> mylist, ArrayList<AppInfo> netlist) {
        // remove old image files from disk & empty the list
        for (AppInfo info : mylist) {
            File f = new File(info.localUrl);
            if (f.exists() && isInAdsFolder(f)) {
                f.delete();
            }
        }
        mylist.clear();

        if (netlist.size() > 0) {
            // With fewer than 12 fetched entries, get throws for the remaining indices and the
            // outer catch logs each one. For example, 5 entries leave indices 5 to 11 logged and
            // skipped.
            for (int i = 0; i < 12; i++) {
                try {
                    AppInfo netInfo = netlist.get(i);
                    try {
                        AppInfo myInfo = new AppInfo();
                        myInfo.appLink = netInfo.appLink;
                        myInfo.appName = netInfo.appName;
                        myInfo.iconUrl = netInfo.iconUrl;
                        // Drops the first 20 characters of the link. A shorter link throws here,
                        // before add, so that entry is not kept.
                        myInfo.linkSuffix = netInfo.appLink.substring(20);
                        myInfo.versionCode = netInfo.versionCode;
                        // The entry is added before its icon is fetched, so a failed download
                        // keeps the entry without a saved icon; a null bitmap gives an empty
                        // localUrl.
                        mylist.add(myInfo);
                        Bitmap bitmap = downloadBitmap(netInfo.iconUrl);
                        myInfo.localUrl = saveBitmapToFile(bitmap, i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        return true;
    }

    // true if the file lies directly in the folder the icon files are saved to
    private static boolean isInAdsFolder(File f) {
        try {
            // Canonical paths resolve '..' and links, so a file whose path only seems to lie in
            // the folder but resolves elsewhere is rejected. Any I/O error answers false and keeps
            // the file.
            File dir = new File(closeImagePrefix).getParentFile().getCanonicalFile();
            File parent = f.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Chooses between patching and rebuilding. Cached 8 and fetched 10 patches in place and
     * appends 2. Cached 12 and fetched 10 rebuilds from the 10. An empty list on either side
     * rebuilds; with an empty fetch this deletes the icons and writes an empty cache.
     */
    private static void mergeAndPublish(ArrayList<AppInfo> mylist, ArrayList<AppInfo> netlist) {
        boolean writeToFile = false;

        if (mylist.size() > 0 && netlist.size() > 0) {
            if (mylist.size() == netlist.size()) {
                writeToFile = updateAdsList(mylist, netlist);
            } else if (netlist.size() > mylist.size()) {
                writeToFile = updateAdsList(mylist, netlist);
            } else {
                writeToFile = copyAdsIntoList(mylist, netlist);
            }
        } else {
            writeToFile = copyAdsIntoList(mylist, netlist);
        }

        if (writeToFile) {
            ExitActivity.writeCache(mylist);
        }
    }

    // returns true if any change occurred
    private static boolean updateAdsList(ArrayList<AppInfo> mylist, ArrayList<AppInfo> netlist) {
        boolean changed = false;

        // Walks indices 0 to 11 across both lists together, matching entries by position and not
        // by name or link.
        for (int i = 0; i < 12; i++) {
            boolean missing = false;
            AppInfo netInfo = null;
            AppInfo myInfo = null;

            try {
                netInfo = netlist.get(i);
                myInfo = mylist.get(i);

                // Taking over the icon URL does not count as a change on its own; a download only
                // happens through one of the branches below.
                myInfo.iconUrl = netInfo.iconUrl;
                String linkTail = netInfo.appLink.substring(20);

                if (!myInfo.appName.equals(netInfo.appName)) {
                    myInfo.appName = netInfo.appName;
                    changed = true;
                }

                // A different link tail means a different app at this position, so the icon is
                // refetched, the link adopted and the stored version reset to 0. A failed download
                // still counts as a change, so the cache is rewritten.
                if (!linkTail.equals(myInfo.linkSuffix)) {
                    try {
                        Bitmap bitmap = downloadBitmap(netInfo.iconUrl);
                        myInfo.localUrl = saveBitmapToFile(bitmap, i);
                        myInfo.appLink = netInfo.appLink;
                        myInfo.versionCode = 0;
                        myInfo.linkSuffix = linkTail;
                        changed = true;
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        changed = true;
                    }
                } else if (netInfo.versionCode > myInfo.versionCode) {
                    try {
                        Bitmap bitmap = downloadBitmap(netInfo.iconUrl);
                        myInfo.localUrl = saveBitmapToFile(bitmap, i);
                        changed = true;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        changed = true;
                    }
                } else if (myInfo.localUrl != null && (myInfo.localUrl.length() > 0)) {
                    File f = new File(myInfo.localUrl);
                    if (!f.exists()) {
                        try {
                            Bitmap bitmap = downloadBitmap(netInfo.iconUrl);
                            myInfo.localUrl = saveBitmapToFile(bitmap, i);
                            changed = true;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            changed = true;
                        }
                    }
                } else {
                    // No icon path is recorded (null or empty, for example after an offline save
                    // returned an empty string), so a fresh icon is fetched.
                    try {
                        Bitmap bitmap = downloadBitmap(netInfo.iconUrl);
                        myInfo.localUrl = saveBitmapToFile(bitmap, i);
                        changed = true;
                    } catch (Exception e4) {
                        e4.printStackTrace();
                        changed = true;
                    }
                }
            } catch (Exception e) {
                // Reached when either list has no entry at index i, or when a null field or a
                // short link throws. missing is set in every such case, but it only acts below
                // when just the cached entry was absent.
                e.printStackTrace();
                missing = true;
            }

            try {
                // Appends the fetched entry when the cached list runs out first. With cached 8 and
                // fetched 10, mylist.get throws at i=8 and i=9 while netInfo is set, and each
                // entry is appended at the end. That position matches i because every earlier
                // index exists.
                if (missing && (netInfo != null) && (myInfo == null) && (mylist.size() < netlist.size())) {
                    try {
                        AppInfo newInfo = new AppInfo();
                        newInfo.appLink = netInfo.appLink;
                        newInfo.appName = netInfo.appName;
                        newInfo.iconUrl = netInfo.iconUrl;
                        newInfo.linkSuffix = netInfo.appLink.substring(20);
                        newInfo.versionCode = netInfo.versionCode;
                        mylist.add(newInfo);
                        // changed is set before the download, so the new entry is saved even if
                        // its icon fails.
                        changed = true;
                        Bitmap bitmap = downloadBitmap(netInfo.iconUrl);
                        newInfo.localUrl = saveBitmapToFile(bitmap, i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception eout) {
                eout.printStackTrace();
            }
        }

        return changed;
    }

    private static Bitmap downloadBitmap(String urlString)
            throws ExecutionException, InterruptedException {
        // Offline runs return null without connecting; saveBitmapToFile then turns that into an
        // empty path.
        if (ExitActivity.showLoading) {
            return null;
        }

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        Bitmap ret = null;

        try {
            urlConnection = (HttpURLConnection) new URL(urlString)
                    .openConnection();
            inputStream = urlConnection.getInputStream();
            // decodeStream returns null for data it cannot decode, and an IOException also leaves
            // null, so callers get a null bitmap in both cases.
            ret = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Saves the bitmap as close_<index>.png. It returns an empty string for a null bitmap, null if
     * writing fails and otherwise the absolute path, and any of the three can end up in localUrl.
     */
    private static String saveBitmapToFile(Bitmap bitmap, int index) {
        if (bitmap == null) {
            return "";
        }

        String path = null;
        FileOutputStream out = null;

        try {
            File file = new File(closeImagePrefix + index + ".png");
            // Creates the ads folder on the first save; the old file is removed so the new image
            // fully replaces it.
            file.getParentFile().mkdirs();

            if (file.exists()) {
                file.delete();
            }

            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            path = file.getAbsolutePath();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return path;
    }

    private static ArrayList<AppInfo> loadAdListFromNetwork() {
        // Offline, the cache is parsed again and returned, so the merge compares the cache with
        // itself. updateAdsList then only tries downloads for entries whose icon path is empty or
        // missing on disk, and those downloads return null too.
        if (ExitActivity.showLoading) {
            String adsJson = ExitActivity.readCache();
            ArrayList<AppInfo> list = new ArrayList<>();

            if (adsJson.length() > 0) {
                list = parseAdList(adsJson, false);
            }

            return list;
        }

        BufferedReader reader = null;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        StringBuilder buffer = new StringBuilder();

        try {
            URL url = new URL(ExitActivity.adsUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 10 seconds, so a stalled server ends in an IOException instead of
            // blocking the worker indefinitely.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String inputLine;
            // Lines are joined without separators, which keeps JSON valid because line breaks
            // between tokens are only whitespace.
            while ((inputLine = reader.readLine()) != null)
                buffer.append(inputLine);
        } catch (IOException e1) {
            e1.printStackTrace();
            // A read that fails midway discards the partial text, so truncated JSON is never
            // parsed; the empty buffer then triggers the cache fallback.
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        String adsJson = buffer.toString();
        boolean network = false;
        if (adsJson.length() > 0) {
            network = true;
        } else {
            // After a failed or empty download the cached JSON is used, and network stays false,
            // so a missing local_url is not logged.
            adsJson = ExitActivity.readCache();
        }

        ArrayList<AppInfo> list = new ArrayList<>();

        if (adsJson.length() > 0) {
            list = parseAdList(adsJson, network);
        }

        return list;
    }

    /**
     * Reads the data array into at most 12 entries, tested by position. Invalid JSON, a missing
     * data array, a missing required key, a non-object item or a link under 20 characters throws
     * and ends the parse, keeping only the entries added before it.
     */
    private static ArrayList<AppInfo> parseAdList(String dataJson, boolean isNetwork) {
        ArrayList<AppInfo> list = new ArrayList<>();
        JSONArray dataArr = null;

        try {
            JSONObject jsonObject = new JSONObject(dataJson);

            if (jsonObject != JSONObject.NULL) {
                dataArr = jsonObject.getJSONArray("data");
            }
            if ((dataArr != null) && (dataArr.length() > 0)) {
                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject item = dataArr.getJSONObject(i);
                    if (item != JSONObject.NULL) {
                        // at most 12 entries are kept
                        if (i < 12) {
                            AppInfo info = new AppInfo();
                            info.appName = item.getString("app_name");
                            info.iconUrl = item.getString("app_icon");
                            try {
                                // A missing local_url leaves localUrl at its default instead of
                                // dropping the item.
                                info.localUrl = item.getString("local_url");
                            } catch (Exception ex) {
                                // a missing local_url is only reported for network data
                                if (isNetwork) {
                                    ex.printStackTrace();
                                }
                            }
                            info.appLink = item.getString("app_link");
                            // A non-numeric version throws and ends the parse here.
                            info.versionCode = item.getInt("version");
                            info.linkSuffix = info.appLink.substring(20);
                            list.add(info);
                        }
                    }
                }
            }
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return list;
    }
}
