/*
 * Singleton list of cloud domains with a current index; each change of index hands the chosen
 * domain to HttpSender.cutoverService.
 */
package com.cydara.http;

import java.util.ArrayList;
import java.util.List;

/**
 * 云服务的主备域名: 请求失败时换下一个, 成功后回到第一个
 */
public class ServicePath {

    private static final ServicePath instance = new ServicePath();

    private final List<String> domains = new ArrayList<>();
    private int current;

    public static ServicePath getInstance() {
        return instance;
    }

    /**
     * Copies the given list and starts again from the first domain.
     */
    public void setCloud_links_Service(List<String> domainNames) {
        domains.clear();
        domains.addAll(domainNames);
        clearAllPath();
    }

    /**
     * 当前域名失败, 换下一个(都试过后回到第一个)
     */
    public void addRunedPath() {
        if (!domains.isEmpty()) {
            // Wraps around: with three domains, index 2 moves to 0; with an empty list nothing
            // changes.
            current = (current + 1) % domains.size();
            HttpSender.getInstance().cutoverService(domains.get(current));
        }
    }

    public void clearAllPath() {
        current = 0;
        if (!domains.isEmpty()) {
            HttpSender.getInstance().cutoverService(domains.get(0));
        }
    }
}
