/*
 * Keeps a local hosts file in step with a remote host-resolver service. Callers push domain names
 * into a shared set guarded by its own monitor. A task handed to Async.schedule fetches the
 * service's full domain-to-IP list, posts any pushed names the service does not yet list, then
 * rewrites the hosts file. The rewrite holds an exclusive file lock, merges the service's entries
 * over the pairs already in the file, and writes a fixed header followed by one "ip domain" line
 * per pair.
 */
package com.obranex.lib.smith.net;

import com.alibaba.fastjson.JSON;
import com.obranex.lib.smith.net.annotations.RequestBody;
import com.obranex.lib.smith.net.annotations.RequestDomain;
import com.obranex.lib.smith.net.annotations.RequestHeader;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestPath;
import com.obranex.lib.smith.net.annotations.RequestProtocol;
import com.obranex.lib.smith.net.annotations.ResponseHandle;
import com.obranex.lib.smith.utils.Async;
import com.obranex.lib.smith.utils.a.RetryConfig;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自动管理 AutoHosts
 */
@RequestDomain(AutoHosts.DOMAIN)
@RequestProtocol(RequestProtocol.Type.HTTP)
@RetryConfig(count = 0, keepSilence = true)
public class AutoHosts {
    private static final Logger log = LoggerFactory.getLogger("AutoHosts");
    /**
     * The annotated requests go to this host; push ignores it and service entries for it are
     * filtered out before saving.
     */
    static final String DOMAIN = "hosts-api.example";

    public static final File DEFAULT_HOSTS_PATH = new File("C:/Windows/System32/drivers/etc/hosts");

    public static final long DEFAULT_INTERVAL = 5;

    public static final TimeUnit DEFAULT_TIMEUNIT = TimeUnit.MINUTES;

    static class Resp{
        public int code;

        public String message;
    }

    static class TResp<T> extends Resp{
        public List<T> data;
    }

    private static final Set<String> domains = new HashSet<>();

    private static boolean isDomain(String check){
        if(check==null) return false;
        String[] splits = check.split("[.]");
        int count = 0;
        for (String s : splits) {
            try {
                int i = Integer.parseInt(s);
                if(i>=0 && i<256){
                    count++;
                }else{
                    // A part out of range or not numeric forces a count that can never reach 4, so
                    // the string is treated as a domain.
                    count = -99999;
                    break;
                }
            }catch (Throwable err){
                count = -99999;
                break;
            }
        }
        return count!=4;
    }

    /**
     * Queues a name to be registered with the service on a later run, skipping the service's own
     * host and IPv4 literals. The add is synchronized because the scheduled task copies the set
     * from another thread.
     */
    public static void push(String domain){
        if(DOMAIN.equals(domain)) return;
        if(!isDomain(domain)) return;
        log.debug("add domain {}", domain);
        synchronized (domains){
            domains.add(domain);
        }
    }

    public static void autoStart(){
        autoStart(DEFAULT_INTERVAL, DEFAULT_TIMEUNIT);
    }

    public static void autoStart(long interval, TimeUnit timeUnit){
        autoStart(DEFAULT_HOSTS_PATH, interval, timeUnit);
    }

    /**
     * Each run of the scheduled task reads and rewrites the hosts file passed here.
     */
    public static void autoStart(File hosts, long interval, TimeUnit timeUnit){
        Async.schedule(interval, timeUnit, ()->{
            @RequestMethod(RequestMethod.Type.GET)
            @RequestPath("host-resolver/interior/v1/domain-ip/queryAll")
            class Get extends Request {
                @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
                List<HostInfo> on(TResp<HostInfo> resp){
                    // A body code other than 200 maps to null, which ends the run below before
                    // anything is posted or written.
                    if(resp.code == 200){
                        return resp.data;
                    }else{
                        return null;
                    }
                }
            }

            List<HostInfo> list = new Get().execute().listResult(HostInfo.class).first();

            // Both a null and an empty list end the run, so a failed or empty query leaves the
            // service and the hosts file untouched.
            if(list!=null) {
                if (list.size() == 0) {
                    return;
                }
            }else{
                return;
            }

            Set<String> exists = new HashSet<>();
            for (HostInfo hostInfo : list) {
                exists.add(hostInfo.domain);
            }

            Set<String> needAddPre;

            // The copy is taken under the same monitor push uses, so the stream below never
            // iterates the set while another thread adds to it.
            synchronized (domains){
                needAddPre = new HashSet<>(domains);
            }

            // Only pushed names absent from the fetched list are posted. Names stay in the shared
            // set, so they are checked again on every later run.
            Set<String> needAdd = needAddPre.stream().filter(s -> !exists.contains(s)).collect(Collectors.toSet());

            if(needAdd.size()>0){
                @RequestMethod(RequestMethod.Type.POST)
                @RequestPath("host-resolver/interior/v1/domain-ip/addDomainBatch")
                class Add extends Request {
                    @RequestHeader("Content-Type")
                    public final String contentType;

                    @RequestBody
                    public final Set body;

                    /**
                     * The body is the needAdd set, sent as JSON per the Content-Type header.
                     */
                    Add(){
                        this.contentType = "application/json; charset=utf-8";
                        this.body = needAdd;
                    }

                    @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
                    void on(Resp resp){
                        log.debug("addDomainBatch {} {}", needAdd, JSON.toJSONString(resp));
                    }
                }

                new Add().execute();
            }

            // The file is written from the fetched list only, so names posted just above are not
            // among the written pairs.
            save(hosts, list.stream().filter(o->!o.domain.equals(DOMAIN)).collect(Collectors.toList()));
        });
    }

    /**
     * Same rewrite, aimed at the default hosts path.
     */
    private static void save(List<HostInfo> list) throws IOException{
        save(DEFAULT_HOSTS_PATH, list);
    }

    private static void save(File hosts, List<HostInfo> list) throws IOException{
        // Read-write mode lets one handle read, truncate and rewrite the file. channel.lock()
        // blocks until an exclusive lock on the whole file is held, so other processes that honour
        // file locks cannot interleave with the read-modify-write.
        try(RandomAccessFile raf = new RandomAccessFile(hosts, "rw")){
            try(FileChannel channel = raf.getChannel()){
                try(FileLock lock = channel.lock()){
                    try {
                        // The whole file is read into one buffer sized from its length, cast to
                        // int.
                        byte[] buff = new byte[(int)raf.length()];
                        int count = raf.read(buff);
                        assert (buff.length == count);
                        String content = new String(buff, StandardCharsets.UTF_8);
                        // Maps each domain to its IPs in first-seen order; a domain listed on
                        // several lines keeps all of its IPs.
                        Map<String, Set<String>> exists = new LinkedHashMap<>();
                        parse(content, (ip, domain)->{
                            if(!exists.containsKey(domain)){
                                exists.put(domain, new LinkedHashSet<>());
                            }
                            exists.get(domain).add(ip);
                        });
                        Map<String, Set<String>> cover = new LinkedHashMap<>();
                        for(HostInfo info : list){
                            if(!isValidEntry(info)){
                                log.debug("skip invalid host entry");
                                continue;
                            }
                            if(!cover.containsKey(info.domain)){
                                cover.put(info.domain, new LinkedHashSet<>());
                            }
                            cover.get(info.domain).add(info.ip);
                        }
                        exists.putAll(cover);

                        StringBuilder builder = new StringBuilder();
                        // Comments and unparsed lines from the old content are not kept; only this
                        // fixed header and the merged pairs are written.
                        builder.append("" +
                                "# Copyright (c) 1993-2009 Microsoft Corp.\n" +
                                "#\n" +
                                "# This is a sample HOSTS file used by Microsoft TCP/IP for Windows.\n" +
                                "#\n" +
                                "# This file contains the mappings of IP addresses to host names. Each\n" +
                                "# entry should be kept on an individual line. The IP address should\n" +
                                "# be placed in the first column followed by the corresponding host name.\n" +
                                "# The IP address and the host name should be separated by at least one\n" +
                                "# space.\n" +
                                "#\n" +
                                "# Additionally, comments (such as these) may be inserted on individual\n" +
                                "# lines or following the machine name denoted by a '#' symbol.\n" +
                                "#\n" +
                                "# For example:\n" +
                                "#\n" +
                                "#      102.54.94.97     rhino.acme.com          # source server\n" +
                                "#       38.25.63.10     x.acme.com              # x client host\n" +
                                "\n" +
                                "# localhost name resolution is handled within DNS itself.\n" +
                                "#\t127.0.0.1       localhost\n" +
                                "#\t::1             localhost\n" +
                                "");
                        for(Map.Entry<String, Set<String>> entry : exists.entrySet()){
                            String domain = entry.getKey();
                            for(String ip : entry.getValue()){
                                builder.append(ip).append(' ').append(domain).append('\n');
                            }
                        }
                        log.debug("update hosts: {}\n{}", hosts, builder);
                        // Truncating first ensures shorter new content leaves no tail of old bytes
                        // behind it.
                        raf.setLength(0);
                        raf.seek(0);
                        raf.write(builder.toString().getBytes(StandardCharsets.UTF_8));
                    } finally {
                        lock.release();
                    }
                }
            }
        }
    }

    /**
     * Only hex digits, colons and dots may appear in the IP, and only letters, digits, dots and
     * hyphens in the name. A service value therefore cannot inject spaces, '#' or line breaks, and
     * each written line parses back as exactly two fields.
     */
    private static boolean isValidEntry(HostInfo info){
        return info != null && info.ip != null && info.domain != null
                && info.ip.matches("[0-9A-Fa-f:.]+")
                && info.domain.matches("[A-Za-z0-9.-]+");
    }

    private interface On{
        void on(String ip, String domain);
    }

    /**
     * Splits on '\n'; trim then removes the trailing '\r' of CRLF lines, and any text from '#'
     * onward is dropped before fields are read.
     */
    private static void parse(String content, On on){
        String[] lines = content.split("\n");
        for(String line: lines){
            line = line.trim();
            int index = line.indexOf("#");
            if(index != -1){
                line = line.substring(0, index);
            }
            // collapse runs of whitespace into a single space
            StringBuilder builder = new StringBuilder();
            // Any char at or below a space, tabs included, counts as whitespace. Because last
            // starts as a space, leading whitespace emits nothing.
            char last = ' ';
            for(char c : line.toCharArray()){
                if(c <= ' '){
                    if(last > ' '){
                        builder.append(' ');
                    }
                }else{
                    builder.append(c);
                }
                last = c;
            }
            String[] info = builder.toString().split(" ");
            if(info.length == 2){
                String ip = info[0];
                String domain = info[1];
                on.on(ip, domain);
            }
        }
    }
}
