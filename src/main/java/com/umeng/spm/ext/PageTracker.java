/*
 * Records page visits and reports them to the analytics agent through reflection. pageBegin stores
 * a PageInfo holding wall-clock and elapsed start times under the page url, and pushes the page
 * name and spm value into small bounded queues. pageEnd later looks that record up, snapshots all
 * queues, adds the start time and duration, fires the page-end event and drops the record. The
 * post* variants run the same work on the Handler created in init, so init must be called first or
 * they do nothing. Each queue and the global-property state has its own lock, and pageLock guards
 * the map of open pages.
 */
package com.umeng.spm.ext;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 用来跟踪页面访问
 */
public class PageTracker {

    private static final String UNKNOWN_VALUE = "unknown";

    /**
     * 初始化跟踪
     */
    private Context context = null;
    /**
     * Created once in init. Every post* method and the short-duration delay in firePageEnd go
     * through it, and they silently do nothing while it is null.
     */
    private Handler handler = null;

    /**
     * Calling init again replaces the context but keeps the first Handler. The no-argument Handler
     * constructor binds to the calling thread's Looper, so this must run on a thread that has one.
     */
    public void init(Context context) {
        this.context = context;
        if (handler == null) {
            handler = new Handler();
        }
    }

    /**
     * MobclickAgent页面事件埋点所用到的字段
     */
    private static final String PRE_KEY = "pre";
    /**
     * Marker key set to "1" on event argument maps, both by JsonArgsParser.parseCusp and by
     * copyWithIgnoreFlag.
     */
    public static final String IGNORE_KEY = "$$_ignore";
    public static final String TRACK_TYPE_KEY = "track_type";
    private static final String SPM_PRE_KEY = "spm-pre";
    private static final String SPM_URL_KEY = "spm-url";

    /**
     * Looks up MobclickAgent.onEventInternal by reflection on every call and invokes it
     * statically. If the agent library is absent or the call throws an Exception, it is only
     * logged, so page-end reporting does not fail its callers.
     */
    private void fireMobclickEvent(Context context, String eventId, Map<String, Object> sdk_args, Map<String, Object> ap,
                                   Map<String, Object> cusp) {
        try {
            Class<?> mobclickAgentClass = Class.forName("com.umeng.analytics.MobclickAgent");
            Method onEventInternal = mobclickAgentClass.getDeclaredMethod("onEventInternal", Context.class, String.class,
                    Map.class, Map.class, Map.class);
            onEventInternal.setAccessible(true);
            onEventInternal.invoke(null, context, eventId, sdk_args, ap, cusp);
        } catch (ClassNotFoundException e) {
            DebugLog.log("U4ALOG", "--->>> Can not find class com.umeng.analytics.MobclickAgent .");
        } catch (NoSuchMethodException e) {
            DebugLog.log("U4ALOG", "--->>> Can not find method com.umeng.analytics.MobclickAgent.onEventInternal() .");
        } catch (SecurityException e) {
            DebugLog.log("U4ALOG", "--->>> Security exception is thrown when we find onEventInternal method !");
        } catch (Exception e) {
            DebugLog.log("U4ALOG", "--->>> Exception is thrown when onEventInternal method is called !");
        }
    }

    /**
     * Follows the same reflective path as fireMobclickEvent, but calls the six-argument
     * onEventInternalV2 used by onEvent and onEventV2.
     */
    private void fireMobclickEventV2(Context context, String eventId, Map<String, Object> sdk_args, Map<String, Object> ap,
                                     Map<String, Object> cusp, Map<String, Object> ekvProperty) {
        try {
            Class<?> mobclickAgentClass = Class.forName("com.umeng.analytics.MobclickAgent");
            Method onEventInternalV2 = mobclickAgentClass.getDeclaredMethod("onEventInternalV2", Context.class, String.class,
                    Map.class, Map.class, Map.class, Map.class);
            onEventInternalV2.setAccessible(true);
            onEventInternalV2.invoke(null, context, eventId, sdk_args, ap, cusp, ekvProperty);
        } catch (ClassNotFoundException e) {
            DebugLog.log("U4ALOG", "--->>> Can not find class com.umeng.analytics.MobclickAgent .");
        } catch (NoSuchMethodException e) {
            DebugLog.log("U4ALOG", "--->>> Can not find method com.umeng.analytics.MobclickAgent.onEventInternalV2() .");
        } catch (SecurityException e) {
            DebugLog.log("U4ALOG", "--->>> Security exception is thrown when we find onEventInternalV2 method !");
        } catch (Exception e) {
            DebugLog.log("U4ALOG", "--->>> Exception is thrown when onEventInternalV2 method is called !");
        }
    }

    /**
     * 存储spm相关字段
     */
    private static final String SPM_PRE_NAME_KEY = "spm-pre";
    private static final String SPM_URL_NAME_KEY = "spm-url";
    private static final String SPM_CNT_KEY = "spm-cnt";
    private static final int SPM_QUEUE_SIZE = 3;
    private Object spmLock = new Object();
    /**
     * Three slots read by index: 0 is spm-pre, 1 is spm-url and 2 is spm-cnt, as the getters and
     * setters below map them. pageBegin offers each new pre value into the queue, while the
     * setters overwrite a single slot in place.
     */
    private BoundedQueue<String> spmQueue = new BoundedQueue<String>(SPM_QUEUE_SIZE);
    {
        // Offers three empty strings so that get and set on indexes 0 to 2 work before the first
        // pageBegin.
        for(int i=0;i<PageTracker.SPM_QUEUE_SIZE;i++){
            synchronized (spmLock) {
                spmQueue.offer("");
            }
        }
    }
    public String getSpmPre(){
        synchronized (spmLock) {
            return spmQueue.get(0);
        }
    }
    public String getSpmUrl(){
        synchronized (spmLock) {
            return spmQueue.get(1);
        }
    }
    public String getSpmCnt(){
        synchronized (spmLock) {
            return spmQueue.get(2);
        }
    }
    /**
     * These package-private setters overwrite one slot without shifting the others. updateSpmCnt
     * is the public route to slot 2.
     */
    void setSpmPre(String value){
        synchronized (spmLock) {
            spmQueue.set(0,value);
        }
    }
    void setSpmUrl(String value){
        synchronized (spmLock) {
            spmQueue.set(1,value);
        }
    }
    void setSpmCnt(String value){
        synchronized (spmLock) {
            spmQueue.set(2,value);
        }
    }

    /**
     * 存储Umeng的page url的字段
     */
    private static final String REF_URL_KEY = "ref_url";
    private static final String URL_KEY = "url";
    private static final int PAGE_QUEUE_SIZE = 2;
    private Object pageUrlLock = new Object();
    /**
     * Index 0 holds the referring url and index 1 the current one. Only offerPageUrl adds to this
     * queue; pageBegin merely logs it.
     */
    private BoundedQueue<String> pageUrlQueue = new BoundedQueue<String>(PAGE_QUEUE_SIZE);
    {
        // Filled with empty strings so that both indexes exist before the first offerPageUrl.
        for(int i=0;i<PageTracker.PAGE_QUEUE_SIZE;i++){
            synchronized (pageUrlLock) {
                pageUrlQueue.offer("");
            }
        }
    }
    public String getPageRefUrl(){
        synchronized (pageUrlLock) {
            return pageUrlQueue.get(0);
        }
    }
    public String getPageUrl(){
        synchronized (pageUrlLock) {
            return pageUrlQueue.get(1);
        }
    }
    private void setPageRefUrl(String value){
        synchronized (pageUrlLock) {
            pageUrlQueue.set(0,value);
        }
    }
    private void setPageUrl(String value){
        synchronized (pageUrlLock) {
            pageUrlQueue.set(1,value);
        }
    }

    /**
     * Fed from outside, never by pageBegin, so the url pair sent at page end is whatever was last
     * offered here, not necessarily the url of the page being ended.
     */
    public void offerPageUrl(String url){
        DebugLog.log("U4ALOG", "--->>> call offerPageUrl: " + url);
        synchronized (pageUrlLock) {
            pageUrlQueue.offer(url);
        }
    }

    /**
     * Fills the url pair read by getEkvUrlInfo. It is independent of the page url queue and is not
     * touched by pageBegin or pageEnd.
     */
    public void offerEkvUrl(String url){
        DebugLog.log("U4ALOG", "--->>> call offerEkvUrl: " + url);
        synchronized (ekvUrlLock) {
            ekvUrlQueue.offer(url);
        }
    }

    /**
     * 存储Umeng的page name的字段
     */
    private static final String REF_PAGE_NAME_KEY = "ref_page_name";
    private static final String PAGE_NAME_KEY = "page_name";
    private Object pageNameLock = new Object();
    /**
     * Index 0 is the referring page name and index 1 the current one. pageBegin offers each url it
     * begins into this queue.
     */
    private BoundedQueue<String> pageNameQueue = new BoundedQueue<String>(PAGE_QUEUE_SIZE);
    {
        for(int i=0;i<PageTracker.PAGE_QUEUE_SIZE;i++){
            synchronized (pageNameLock) {
                pageNameQueue.offer("");
            }
        }
    }
    public String getRefPageName(){
        synchronized (pageNameLock) {
            return pageNameQueue.get(0);
        }
    }

    public String getPageName(){
        synchronized (pageNameLock) {
            return pageNameQueue.get(1);
        }
    }

    private void setCurrentPage(String page_url) {
        setCurrentPageName(page_url);
    }

    private void setCurrentPageName(String page_name){
        synchronized (pageNameLock) {
            pageNameQueue.set(1,page_name);
        }
    }
    private void setRefPageName(String ref_page_name){
        synchronized (pageNameLock) {
            pageNameQueue.set(0,ref_page_name);
        }
    }

    /**
     * 存储ekv事件的url
     */
    private static final int EKV_QUEUE_SIZE = 2;
    private Object ekvUrlLock = new Object();
    private BoundedQueue<String> ekvUrlQueue = new BoundedQueue<String>(EKV_QUEUE_SIZE);
    {
        for(int i=0;i<PageTracker.EKV_QUEUE_SIZE;i++){
            synchronized (ekvUrlLock) {
                ekvUrlQueue.offer("");
            }
        }
    }

    /**
     * 存储全局属性
     */
    private static final String PM_TAG = "PM";
    private Object propertyLock = new Object();
    /**
     * Holds global properties set since the last pageBegin or onEvent. Both of those move them to
     * lastProperties, which the next pageEnd or onEvent reads once and clears.
     */
    private Map<String,Object> pendingProperties = null;
    private Map<String,Object> lastProperties = null;
    /**
     * Set by setGlobalProperties and cleared by the next pageBegin. While it is set, pageEnd sends
     * no global properties.
     */
    private boolean hasPendingProperties = false;

    /**
     * A null or empty map clears the pending properties but still sets hasPendingProperties. The
     * next pageEnd before a pageBegin therefore sends none. A non-empty map is stored as given,
     * without a copy, so later changes to it show up in what is reported.
     */
    public void setGlobalProperties(Map<String,Object> properties){
        synchronized (propertyLock) {
            if (properties != null && properties.size() > 0) {
                pendingProperties = properties;
            } else {
                pendingProperties = null;
            }
            hasPendingProperties = true;
        }

    }

    /**
     * 页面path关闭闭环时候埋点
     */
    private static final String PAGE_END_EVENT = "$$_page_end";
    private static final String PAGE_START_KEY = "page_start";
    private static final String DURATION_KEY = "duration";

    /**
     * 存储将要调用页面上设置属性的记录
     */
    private static class PageInfo{
        /**
         * startTime is wall-clock time and is reported as page_start. elapsedStart comes from
         * SystemClock.elapsedRealtime, so the duration is not affected by wall-clock changes.
         */
        private Long startTime;
        private Long elapsedStart;
        private Map<String,Object> args;
        public PageInfo(Long startTime, Long elapsedStart, Map<String, Object> args) {
            this.startTime = startTime;
            this.elapsedStart = elapsedStart;
            this.args = args;
        }
        public long getStartTime(){
            return this.startTime;
        }

        public long getElapsedStart() {
            return elapsedStart;
        }

        public Map<String,Object> getArgs(){
            return this.args;
        }

        /**
         * Shallow copy, so the ignore flag that pageEnd adds never lands in the stored args; the
         * values themselves are still shared.
         */
        public Map<String,Object> copyArgs(){
            Map<String,Object> data = new HashMap<String,Object>();
            if(args.size() > 0) {
                for (Map.Entry<String, Object> entry : args.entrySet()) {
                    String key = entry.getKey();
                    data.put(key, args.get(key));
                }
            }
            return data;
        }
    }

    /**
     * Keyed by page url, with at most one open record per url, because pageBegin replaces an
     * existing record and pageEnd removes it.
     */
    private final Map<String,PageInfo> pageInfos = new HashMap<String,PageInfo>();
    private Object pageLock = new Object();

    /**
     * Runs pageBegin on the Handler's thread, so begins, properties and ends posted through the
     * same Handler run in the order they were posted. Before init this does nothing.
     */
    public void postPageBegin(final String page_url, final String ref_page_url, final String pre, final Map<String,Object> properties) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pageBegin(page_url, ref_page_url, pre, properties);
                }
            });
        }
    }

    /**
     * 记录页面开始访问的信息
     */
    public void pageBegin(String page_url,String ref_page_url,String pre,Map<String,Object> properties) {
        // An empty url creates no record, so a later pageEnd for it also does nothing.
        if (TextUtils.isEmpty(page_url)) {
            return;
        }
        DebugLog.log("U4ALOG", "pageBegin: " + page_url);

        synchronized (pageLock) {
            // Beginning the same url twice restarts its timing and discards any properties set on
            // the earlier visit.
            if(pageInfos.containsKey(page_url)){
                pageInfos.remove(page_url);
            }
            Long startTime = System.currentTimeMillis();
            Long elapsedStart = SystemClock.elapsedRealtime();

            // Moves pending global properties to lastProperties so the matching pageEnd can send
            // them. Before the new pre value is offered, an spm-pre entry overwrites spm slot 1
            // and an spm-url entry overwrites slot 2.
            synchronized (propertyLock) {
                hasPendingProperties = false;
                if(pendingProperties != null){
                    String spm_pre = (String)pendingProperties.get(SPM_PRE_KEY);
                    if(!TextUtils.isEmpty(spm_pre)){
                        setSpmUrl(spm_pre);
                    }
                    String spm_url = (String)pendingProperties.get(SPM_URL_KEY);
                    if(!TextUtils.isEmpty(spm_url)){
                        setSpmCnt(spm_url);
                    }
                    lastProperties = pendingProperties;
                    pendingProperties = null;
                }
             }

            synchronized (pageNameLock) {
                if (TextUtils.isEmpty(page_url)) {
                    pageNameQueue.offer("");
                } else {
                    pageNameQueue.offer(page_url);
                }
            }
            // A null or empty pre is stored as an empty string rather than null.
            synchronized (spmLock) {
                if(TextUtils.isEmpty(pre)) {
                    spmQueue.offer("");
                }else{
                    spmQueue.offer(pre);
                }
            }
            // Only logs the url pairs; pageBegin does not change them.
            synchronized (pageUrlLock) {
                DebugLog.info("U4ALOG","--->>> pv_ref_url: " + pageUrlQueue.get(0) + ";  pv_url: " + pageUrlQueue.get(1) + ";");
            }
            synchronized (ekvUrlLock) {
                DebugLog.info("U4ALOG","--->>> ekv_ref_url: " + ekvUrlQueue.get(0) + ";  ekv_url: " + ekvUrlQueue.get(1) + ";");
            }

            // Copies the caller's properties into a new map owned by the PageInfo. setPageProperty
            // can then add to it without touching the caller's map.
            Map<String,Object> data = new HashMap<String,Object>();
            if(properties != null && properties.size() > 0) {
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    String key = entry.getKey();

                    synchronized (pageLock) {
                        data.put(key, properties.get(key));
                    }
                }
            }
            PageInfo pageInfo = new PageInfo(startTime,elapsedStart,data);
            pageInfos.put(page_url,pageInfo);

        }
    }

    /**
     * Overwrites only slot 2, and the next buildPageInfo picks the new value up.
     */
    public void updateSpmCnt(String cnt) {
        setSpmCnt(cnt);
    }

    /**
     * Reads the name, url and spm queues, each under its own lock. Each group is consistent within
     * itself, but the groups are not read atomically together.
     */
    private Map<String,Object> buildPageInfo() {
        Map<String,Object> page = new HashMap<String,Object>();
        String refPageName;
        String pageName;
        synchronized (pageNameLock) {
            refPageName = pageNameQueue.get(0);
            pageName = pageNameQueue.get(1);
        }
        String refPageUrl;
        String pageUrl;
        synchronized (pageUrlLock) {
            refPageUrl = pageUrlQueue.get(0);
            pageUrl = pageUrlQueue.get(1);
        }
        String spmPre;
        String spmUrl;
        String spmCnt;
        synchronized (spmLock) {
            spmPre = spmQueue.get(0);
            spmUrl = spmQueue.get(1);
            spmCnt = spmQueue.get(2);
        }
        page.put(REF_PAGE_NAME_KEY, refPageName);
        page.put(PAGE_NAME_KEY, pageName);
        page.put(REF_URL_KEY, refPageUrl);
        page.put(URL_KEY, pageUrl);
        page.put(SPM_PRE_NAME_KEY, spmPre);
        page.put(SPM_URL_NAME_KEY, spmUrl);
        page.put(SPM_CNT_KEY, spmCnt);
        return page;
    }

    /**
     * Copies instead of mutating, so the caller's map never gets the ignore key. For args {a=1},
     * the result is {a=1, $$_ignore=1}.
     */
    private Map<String,Object> copyWithIgnoreFlag(Map<String,Object> cusp){
        Map<String,Object> new_cusp = new HashMap<String,Object>(cusp);
        new_cusp.put(IGNORE_KEY, "1");
        return new_cusp;
    }

    /**
     * Reads and clears under propertyLock, so one set of global properties goes with at most one
     * event.
     */
    private Map<String, Object> consumeLastProperties(){
        Map<String, Object> properties = null;
        synchronized (propertyLock) {
            properties = lastProperties;
            lastProperties = null;
        }
        return properties;
    }

    /**
     * A duration that is not a number counts as 0 and takes the delayed path. For example, "150"
     * waits 500 ms on the Handler before firing, while "350" fires at once. If there is no
     * Handler, the short case is dropped.
     */
    private void firePageEnd(String duration, final Map<String, Object> page, final Map<String, Object> ignore_cusp, final Map<String, Object> properties) {
        long nduration = 0;
        try{
            nduration = Long.parseLong(duration);
        }catch (NumberFormatException e){}
        // 时长小于200ms时延迟500ms再上报
        if(nduration < 200){
            if (handler != null) {
                DebugLog.log("U4ALOG", "--->>> fireEvent delay...");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.log("U4ALOG", "--->>> really fireEvent " + PAGE_END_EVENT + " ...");
                        fireMobclickEvent(context,PAGE_END_EVENT, ignore_cusp, page,properties);
                    }
                }, 500);
            }
        }else{
            DebugLog.log("U4ALOG", "--->>> directly fireEvent " + PAGE_END_EVENT + " ...");
            fireMobclickEvent(context,PAGE_END_EVENT, ignore_cusp, page,properties);
        }

    }

    public void postPageEnd(final Context context, final String page_url) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pageEnd(context, page_url);
                }
            });
        }
    }

    /**
     * Ends the visit recorded under page_url. The duration comes from elapsed realtime; a start at
     * 10000 and an end at 12500 gives "2500". Without a prior pageBegin nothing happens. Before
     * init sets the context, no event fires, but the record is still removed. Any Throwable is
     * swallowed.
     */
    public void pageEnd(Context context, final String page_url) {
        DebugLog.log("U4ALOG", "pageEnd: " + page_url);
        if (TextUtils.isEmpty(page_url)) {
            return;
        }
        try {
            synchronized (pageLock) {
                if(pageInfos.containsKey(page_url)) {
                    if (this.context != null) {
                        PageInfo pageInfo = pageInfos.get(page_url);
                        long startTime = pageInfo.getStartTime();
                        long elapsedStart = pageInfo.getElapsedStart();
                        String duration = Long.toString(SystemClock.elapsedRealtime() - elapsedStart);

                        Map<String, Object> page = buildPageInfo();

                        Map<String,Object> args = pageInfo.copyArgs();
                        DebugLog.log("U4ALOG","pv args size: "+args.size());

                        final Map<String, Object> ignore_cusp = copyWithIgnoreFlag(args);
                        if (page != null) {
                            // The snapshot gets track_type 0 plus the start time and duration.
                            // page_name is then forced to the ended url, whatever name the queue
                            // currently holds as current.
                            page.put(TRACK_TYPE_KEY, 0);
                            page.put(PAGE_START_KEY, startTime);
                            page.put(DURATION_KEY, duration);
                            page.put(PAGE_NAME_KEY, page_url);

                            // Global properties go only with the first page end after the
                            // pageBegin that captured them. They are not sent at all if
                            // setGlobalProperties ran after that begin.
                            synchronized (propertyLock) {
                                if (!hasPendingProperties) {
                                    Map<String,Object> properties = consumeLastProperties();
                                    firePageEnd(duration, page, ignore_cusp, properties);
                                } else {
                                    firePageEnd(duration, page, ignore_cusp, null);
                                }
                            }
                        }
                    }
                    pageInfos.remove(page_url);
                }
            }
        } catch (Throwable e) {
            // 抑制错误
        }
    }

    /**
     * Posting keeps this ordered after a pageBegin posted earlier, so properties reach the record
     * that pageBegin creates.
     */
    public void postPageProperty(final String page_url, final Map<String,Object> properties) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DebugLog.log("U4ALOG", "--->>> really setPageProperty for page: " + page_url);
                    setPageProperty(page_url, properties);
                }
            });
        }
    }

    /**
     * Merges into the stored args of an open page, overwriting values for the same keys. Calls for
     * pages not yet begun or already ended are ignored, and so are null or empty maps.
     */
    public void setPageProperty(String page_url, Map<String,Object> properties) {
        synchronized (pageLock) {
            if (pageInfos.containsKey(page_url) && properties != null && properties.size() > 0) {
                PageInfo pageInfo = pageInfos.get(page_url);
                if (pageInfo != null) {
                    Map<String,Object> args = pageInfo.getArgs();
                    for (Map.Entry<String, Object> entry : properties.entrySet()) {
                        String key = entry.getKey();
                        args.put(key, properties.get(key));
                    }
                }
            }
        }
    }

    /**
     * Returns the same snapshot that a page end uses. pageInfos is keyed by url, and pageBegin
     * stores that url as the page name, so comparing the name against the map's keys works.
     */
    public Map<String,Object> getPageInfo() {
        Map<String,Object> page = buildPageInfo();
        synchronized (pageLock) {
            String pageName = getPageName();
            // 当前页面已结束时不带页面名
            if (!TextUtils.isEmpty(pageName) && !pageInfos.containsKey(pageName)) {
                page.put(PAGE_NAME_KEY, "");
            }
            return page;
        }
    }

    /**
     * Builds a new map on each call, with url taken from index 1 and ref_url from index 0.
     */
    public Map<String,Object> getEkvUrlInfo() {
        Map<String,Object> data = new HashMap<String,Object>();
        String refUrl;
        String url;
        synchronized (ekvUrlLock) {
            refUrl = ekvUrlQueue.get(0);
            url = ekvUrlQueue.get(1);
        }
        data.put(URL_KEY, url);
        data.put(REF_URL_KEY, refUrl);
        return data;
    }

    public Map<String,Object> getPageUrlInfo() {
        Map<String,Object> data = new HashMap<String,Object>();
        String refUrl;
        String url;
        synchronized (pageUrlLock) {
            refUrl = pageUrlQueue.get(0);
            url = pageUrlQueue.get(1);
        }
        data.put(URL_KEY, url);
        data.put(REF_URL_KEY, refUrl);
        return data;
    }

    /**
     * Promotes any pending global properties and consumes them at once. They go with this event
     * and will not appear on a later page end.
     */
    public void onEvent(String event_id, Map<String,Object> sdk_args,Map<String,Object> ap,Map<String,Object> cusp){
        synchronized (propertyLock) {
            if(pendingProperties != null) {
                lastProperties = pendingProperties;
                pendingProperties = null;
            }
        }
        Map<String,Object> properties = consumeLastProperties();
        fireMobclickEventV2(this.context,event_id,ap,sdk_args,properties,cusp);
    }

    /**
     * Sends no global properties and leaves both pending and last properties untouched.
     */
    public void onEventV2(String event_id, Map<String,Object> sdk_args,Map<String,Object> ap,Map<String,Object> cusp){
        fireMobclickEventV2(this.context,event_id,ap,sdk_args,null,cusp);
    }

    private PageTracker() {
    }

    /**
     * 线程安全的延迟初始化的单例实现
     */
    private static class SingletonHolder {
        private static final PageTracker INSTANCE = new PageTracker();
    }

    /**
     * Every caller shares this one instance, and with it one set of queues, locks and open page
     * records.
     */
    public static PageTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

}
