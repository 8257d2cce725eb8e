package com.valicert.jvatk;

import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for the ValiCert toolkit's OcspContext: the responder's URL, an optional HTTP proxy,
 * the certificates trusted to sign responses (VA, CA and intermediate CA certificates; a
 * responder certificate in the response must be issued by one of them), and a response cache
 * of limited size (least recently used first out) whose entries expire after a time.
 * The cache is off until enabled; it keeps 100 entries for 300 seconds unless set otherwise.
 */
public class OcspContext extends Context {
    URL vaUrl;
    URL proxyUrl;
    final List<X509Certificate> trusted = new ArrayList<X509Certificate>();
    private boolean useCache;
    private int maxCacheSize = 100;
    private int maxCacheTime = 300;
    private final LinkedHashMap<String, Object[]> cache = new LinkedHashMap<String, Object[]>(16, 0.75f, true);

    public void setVaUrl(URL url) {
        vaUrl = url;
    }

    public URL getVaUrl() {
        return vaUrl;
    }

    public void setProxyUrl(URL url) {
        proxyUrl = url;
    }

    public void addVaCertificates(X509Certificate[] certs) {
        trusted.addAll(Arrays.asList(certs));
    }

    public void addCaCertificates(X509Certificate[] certs) {
        trusted.addAll(Arrays.asList(certs));
    }

    public void addIntCaCertificates(X509Certificate[] certs) {
        trusted.addAll(Arrays.asList(certs));
    }

    public synchronized void setUseResponseCache(boolean use) {
        useCache = use;
    }

    public synchronized void setMaxCacheSize(int entries) {
        maxCacheSize = entries;
    }

    /** Sets the number of seconds a cached response is used. */
    public synchronized void setMaxCacheTime(int seconds) {
        maxCacheTime = seconds;
    }

    /** Returns the cached results for a request, or null. */
    synchronized OcspValidationResult[] cached(String request) {
        Object[] entry = useCache ? cache.get(request) : null;
        if (entry == null || System.currentTimeMillis() - (Long)entry[1] >= maxCacheTime * 1000L)
            return null;
        return (OcspValidationResult[])entry[0];
    }

    synchronized void cache(String request, OcspValidationResult[] results) {
        if (!useCache)
            return;
        cache.put(request, new Object[] { results, System.currentTimeMillis() });
        for (Iterator<String> it = cache.keySet().iterator(); cache.size() > maxCacheSize; ) {
            it.next();
            it.remove();
        }
    }
}
