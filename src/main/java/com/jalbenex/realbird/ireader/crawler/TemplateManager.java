/*
 * Keeps the crawler templates for home sites, search sites, book detail paths and channels in the
 * app cache, and loads them into one in-memory Template. A single instance is reached through
 * getInstance. initialize must run first, because it sets the cache root, the five file handles
 * and the Gson parser that the other methods use. checkVersion copies the packaged asset templates
 * into the cache when they are missing or older, and merges the search sites into the database's
 * site records. refresh then decodes the cached files and builds the Template, keeping only the
 * search sites marked selected. The lookup methods read that Template and return null until a
 * refresh has succeeded.
 */
package com.jalbenex.realbird.ireader.crawler;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalbenex.common.Logger;
import com.jalbenex.common.utility.ByteArrayBuffer;
import com.jalbenex.common.utility.FileUtils;
import com.jalbenex.common.utility.Paths;
import com.jalbenex.realbird.ireader.crawler.model.BookPath;
import com.jalbenex.realbird.ireader.crawler.model.Channel;
import com.jalbenex.realbird.ireader.crawler.model.Site;
import com.jalbenex.realbird.ireader.crawler.model.Template;
import com.jalbenex.realbird.ireader.crawler.model.Version;
import com.jalbenex.realbird.ireader.data.DatabaseManager;
import com.jalbenex.realbird.ireader.model.SearchSite;
import com.jalbenex.realbird.ireader.security.AESEncrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * template manager
 */

public class TemplateManager {

    private static final String TAG = "RealBird/" + "CRAWLER";

    /**
     * Read chunk size for decode: 1024*4 = 4096 bytes.
     */
    private static final int BUFFER_SIZE = 1024*4;

    private static final String FOLDER_TEMPLATE = "template";
    private static final String TEMPLATE_VERSION = "version";
    private static final String TEMPLATE_HOME = "home";
    private static final String TEMPLATE_SEARCH = "search";
    private static final String TEMPLATE_DETAIL = "detail";
    private static final String TEMPLATE_CHANNEL = "channel";

    /**
     * Absolute path of the app cache directory, set by initialize; the template files sit in a
     * folder beneath it.
     */
    private String ROOT_PATH;
    private File versionFile, homeFile, searchFile, detailFile, channelFile;
    private Gson gson;
    private DatabaseManager database;
    /**
     * Built by refresh and null until then; the getters report null while it is unset.
     */
    private Template template;

    private TemplateManager() { }

    public static TemplateManager getInstance() {

        // The instance is created when Holder is first loaded, which happens on the first call
        // here.
        return Holder.MANAGER;
    }

    public void initialize(Context context) {

        // Must run before checkVersion or refresh, since they use these fields without null
        // checks.
        database = DatabaseManager.getInstance();
        ROOT_PATH = context.getCacheDir().getAbsolutePath();

        Logger.i(TAG, "ROOT_PATH: %s", ROOT_PATH);

        versionFile = new File(Paths.with(ROOT_PATH).get(FOLDER_TEMPLATE, TEMPLATE_VERSION).build());
        homeFile = new File(Paths.with(ROOT_PATH).get(FOLDER_TEMPLATE, TEMPLATE_HOME).build());
        searchFile = new File(Paths.with(ROOT_PATH).get(FOLDER_TEMPLATE, TEMPLATE_SEARCH).build());
        detailFile = new File(Paths.with(ROOT_PATH).get(FOLDER_TEMPLATE, TEMPLATE_DETAIL).build());
        channelFile = new File(Paths.with(ROOT_PATH).get(FOLDER_TEMPLATE, TEMPLATE_CHANNEL).build());

        gson = new GsonBuilder().setLenient().create();
    }

    /**
     * Returns false only when the template folder is missing and cannot be created. Exceptions
     * inside are printed and the cached version file is removed, so the next check copies the
     * templates again; the method still returns true.
     */
    public boolean checkVersion(Context context) {

        boolean isUpdate = false;

        try {

            File templateFolder = new File(Paths.with(ROOT_PATH).get(FOLDER_TEMPLATE).build());

            if(templateFolder.exists() || templateFolder.mkdirs()) {

                // Versions are compared only when all five cached files exist; one missing file
                // forces a full copy.
                if(versionFile.exists() &&
                    homeFile.exists() &&
                    searchFile.exists() &&
                    detailFile.exists() &&
                    channelFile.exists()) {

                    Version assetsVersion = gson.fromJson(
                            decode(context, context.getAssets().open(Paths.with(FOLDER_TEMPLATE).get(TEMPLATE_VERSION).build())),
                            Version.class
                    );

                    Version existVersion = gson.fromJson(
                            decode(context, new FileInputStream(versionFile)),
                            Version.class
                    );

                    // For example, a cached version of 3 and an asset version of 4 give true and
                    // trigger a copy, while an equal or higher cached version keeps the cache. If
                    // decode fails it returns null, and Gson yields null for null input. Reading
                    // version then throws, and the catch below handles it.
                    isUpdate = existVersion.version < assetsVersion.version;

                } else {

                    isUpdate = true;
                }

                if(isUpdate) {

                    // Asset files are copied as stored, still encoded; they are decoded only when
                    // read back through decode.
                    FileUtils.copyFile(context.getAssets().open(Paths.with(FOLDER_TEMPLATE).get(TEMPLATE_VERSION).build()), versionFile.getAbsolutePath());
                    FileUtils.copyFile(context.getAssets().open(Paths.with(FOLDER_TEMPLATE).get(TEMPLATE_HOME).build()), homeFile.getAbsolutePath());
                    FileUtils.copyFile(context.getAssets().open(Paths.with(FOLDER_TEMPLATE).get(TEMPLATE_SEARCH).build()), searchFile.getAbsolutePath());
                    FileUtils.copyFile(context.getAssets().open(Paths.with(FOLDER_TEMPLATE).get(TEMPLATE_DETAIL).build()), detailFile.getAbsolutePath());
                    FileUtils.copyFile(context.getAssets().open(Paths.with(FOLDER_TEMPLATE).get(TEMPLATE_CHANNEL).build()), channelFile.getAbsolutePath());

                    // Reads back the search template just copied, so the merge below uses the new
                    // site list.
                    List<Site> sites = gson.fromJson(
                            decode(context, new FileInputStream(searchFile)),
                            new TypeToken<List<Site>>() {}.getType()
                    );

                    List<SearchSite> localSites = database.readSearchSite();

                    Map<String, SearchSite> localSiteMap = new HashMap<>();

                    for(SearchSite localSite : localSites) {

                        // A later record with the same domain replaces an earlier one in the map.
                        localSiteMap.put(localSite.getDomain(), localSite);
                    }

                    List<SearchSite> updateSites = new ArrayList<>();

                    for(Site site : sites) {

                        // Disabled sites are left out of the list passed to saveSearchSite.
                        if(!site.enable) continue;

                        SearchSite search = new SearchSite();

                        search.setDomain(site.domain);
                        // New domains default to selected; a domain already in the database keeps
                        // its stored selection and status.
                        search.setSelected(true);

                        SearchSite local = localSiteMap.get(site.domain);

                        if(local != null) {

                            search.setSelected(local.isSelected());
                            search.setStatus(local.getStatus());
                        }

                        updateSites.add(search);
                    }

                    database.saveSearchSite(updateSites);
                }

            } else {

                return false;
            }

        } catch (Exception e) {

            e.printStackTrace();
            // With the version file gone, the next check finds an incomplete cache and copies
            // every template again.
            versionFile.delete();
        }

        return true;
    }

    public void refresh(Context context) {

        try {

            // If the folder cannot be created, the previous template, possibly null, is kept.
            // checkVersion also returns true after its own failure, so reading still goes ahead,
            // and any error lands in the catch below.
            if(!checkVersion(context)) return;

            List<Site> homes = gson.fromJson(
                    decode(context, new FileInputStream(homeFile)),
                    new TypeToken<List<Site>>() {}.getType()
            );

            List<BookPath> bookPaths = gson.fromJson(
                    decode(context, new FileInputStream(detailFile)),
                    new TypeToken<List<BookPath>>() {}.getType()
            );

            List<Channel> channels = gson.fromJson(
                    decode(context, new FileInputStream(channelFile)),
                    new TypeToken<List<Channel>>() {}.getType()
            );

            List<Site> searchs = gson.fromJson(
                    decode(context, new FileInputStream(searchFile)),
                    new TypeToken<List<Site>>() {}.getType()
            );

            List<SearchSite> dbSites = database.readSearchSite();

            Map<String, SearchSite> dbSiteMap = new HashMap<>();

            for(SearchSite dbSite : dbSites) {

                dbSiteMap.put(dbSite.getDomain(), dbSite);
            }

            List<Site> selectSites = new ArrayList<>();

            for(Site site : searchs) {

                if(!site.enable) continue;

                SearchSite dbSite = dbSiteMap.get(site.domain);

                // A search site is kept only if it is enabled in the template, has a database
                // record, is marked selected there and has a status of zero or more; a status of
                // -1, for example, drops it.
                if(dbSite == null || !dbSite.isSelected() || dbSite.getStatus() < 0) continue;

                // Copies the stored status onto the template's Site so later readers of the search
                // sites see it.
                site.status = dbSite.getStatus();
                selectSites.add(site);
            }

            // Assigned only after every step above completes, so an exception earlier leaves the
            // old template in place.
            template = new Template();

            template.setHomeSites(homes);
            template.setBookPaths(bookPaths);
            template.setChannels(channels);
            template.setSearchSites(selectSites);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private String decode(Context context, InputStream is) {

        String data = null;

        try {

            byte[] buffer = new byte[BUFFER_SIZE];
            ByteArrayBuffer baf = new ByteArrayBuffer(BUFFER_SIZE);

            int size;

            // Reads the whole stream in 4096-byte chunks into the growable buffer until end of
            // stream.
            while((size = is.read(buffer, 0, BUFFER_SIZE)) != -1) {

                baf.append(buffer, 0, size);
            }

            // Only the first length bytes of the backing array are used, because the array can be
            // larger. They become a String in the platform default charset before being decoded.
            data = AESEncrypt.native_decode(context, new String(baf.buffer(), 0, baf.length()));

        } catch (IOException e) {

            // On a read failure the method returns null.
            e.printStackTrace();

        } finally {

            if(is != null) {

                try {

                    // The stream is closed here in every case, so callers pass it in open and must
                    // not use it afterwards.
                    is.close();

                } catch(IOException e) {

                    e.printStackTrace();
                }
            }
        }

        return data;
    }

    public List<Site> getHomeSites() {

        return template != null ? template.getHomeSites() : null;
    }

    public List<Site> getSearchSites() {

        return template != null ? template.getSearchSites() : null;
    }

    public List<BookPath> getBookPaths() {

        return template != null ? template.getBookPaths() : null;
    }

    public Site getDefaultHomeSite() {

        if(template == null) return null;

        List<Site> homeSites = template.getHomeSites();

        // Returns the first home site in template order, or null when the list is null or empty.
        if(homeSites != null && homeSites.size() > 0) return homeSites.get(0);

        return null;
    }

    public Site getHomeSite(String domain) {

        return template == null ? null : getSite(domain, template.getHomeSites());
    }

    public Site getSearchSite(String domain) {

        return template == null ? null : getSite(domain, template.getSearchSites());
    }

    public BookPath getBookPath(String domain) {

        if(template == null) return null;

        for(BookPath bp : template.getBookPaths()) {

            // The first path whose domain equals the argument wins; the comparison is
            // case-sensitive.
            if(bp.domain.equals(domain)) return bp;
        }

        return null;
    }

    public Channel getChannel(String domain) {

        if(template == null) return null;

        for(Channel channel : template.getChannels()) {

            if(channel.domain.equals(domain)) return channel;
        }

        return null;
    }

    public Channel.Gender getMaleChannel(String domain) {

        // Index 0 is used for male and 1 for female; getChannelGender returns the first Gender of
        // the domain's channel whose index matches, or null.
        return getChannelGender(domain, 0);
    }

    public Channel.Gender getFemaleChannel(String domain) {

        return getChannelGender(domain, 1);
    }

    public Channel.Gender getChannelGender(String domain, int gender) {

        Channel channel = getChannel(domain);

        if(channel != null) {

            for(Channel.Gender g : channel.genders) {

                if(g.index == gender) return g;
            }
        }

        return null;
    }

    private Site getSite(String domain, List<Site> sites) {

        for(Site site : sites) {

            // Returns the first site with an exactly equal domain, or null when none matches.
            if(site.domain.equals(domain)) return site;
        }

        return null;
    }

    private static class Holder {

        private static final TemplateManager MANAGER = new TemplateManager();
    }
}
