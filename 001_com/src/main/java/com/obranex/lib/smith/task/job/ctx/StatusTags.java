/*
 * Tracks named resource tags and which jobs currently hold them, and reports which tags can still
 * take work. Tag changes are queued by setLock, setShared and removeTag, and reach the live tag
 * map only when flushOpt runs. A job claims its tags with consumeBegin, which returns a Session,
 * and releases them by passing that same Session to consumeEnd. get lists the tags whose
 * Tag.isShow allows another holder. Each non-private StatusTags method is synchronized on the
 * instance, so queueing, flushing, claiming and reading never interleave.
 */
package com.obranex.lib.smith.task.job.ctx;

import com.alibaba.fastjson.JSON;
import com.obranex.lib.smith.task.job.Job;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusTags {
    private static final Logger log = LoggerFactory.getLogger("StatusTags");

    public enum ResType {
        SHARED,
        READ_WRITE
    }

    public static class Config {
        public String tag;
        public ResType type;
        public int score;
    }

    /**
     * Holders of a tag. Config has no equals or hashCode, so entries are matched by identity and
     * two jobs with identical settings stay separate entries.
     */
    public static class Status {
        public Set<Config> configs = new HashSet<>();
    }

    public static class Tag {
        Config config;
        Status status = new Status();

        /**
         * A SHARED tag stays shown while its score exceeds the summed scores of its holders: score
         * 10 with two holders of 4 leaves 2 and shows, while a third holder leaves -2 and hides
         * it. A READ_WRITE tag shows only while no READ_WRITE holder is present. A tag without a
         * config never shows.
         */
        public boolean isShow() {
            if (this.config == null) return false;
            if (config.type == ResType.SHARED) {
                int left = config.score;
                for (Config e : status.configs) {
                    left -= e.score;
                }
                return left > 0;
            } else {
                for (Config e : status.configs) {
                    if (e.type == ResType.READ_WRITE) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    public static class Session {
        public boolean suc;
        /**
         * The exact instances put into the holder sets, which consumeEnd later removes by
         * identity.
         */
        List<Config> added;
    }

    public static class Operation {
        Config config;
        Type type;

        public enum Type {
            ADD, REMOVE
        }
    }

    /**
     * Live tags keyed by name; entries are added and removed only through flushOpt.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();
    /**
     * Queued operations keyed by tag, so a later call for the same tag replaces an earlier one
     * while keeping its first-insertion position for flushOpt.
     */
    private final Map<String, Operation> opt = new LinkedHashMap<>();

    /**
     * An existing tag keeps its Tag object and current holders; only its config is replaced.
     */
    private void create(Config config) {
        if (!tags.containsKey(config.tag)) {
            tags.put(config.tag, new Tag());
        }
        tags.get(config.tag).config = config;
    }

    private void remove(String tag) {
        tags.remove(tag);
    }

    /**
     * The score of 0 plays no part in isShow, which for a READ_WRITE tag only looks for READ_WRITE
     * holders.
     */
    public synchronized void setLock(String tag) {
        Config cfg = new Config();
        cfg.tag = tag;
        cfg.type = ResType.READ_WRITE;
        cfg.score = 0;
        Operation opt = new Operation();
        opt.config = cfg;
        opt.type = Operation.Type.ADD;
        this.opt.put(tag, opt);
    }

    public synchronized void setShared(String tag, int score) {
        Config cfg = new Config();
        cfg.tag = tag;
        cfg.type = ResType.SHARED;
        cfg.score = score;
        Operation opt = new Operation();
        opt.config = cfg;
        opt.type = Operation.Type.ADD;
        this.opt.put(tag, opt);
    }

    /**
     * The REMOVE operation carries no config; flushOpt needs only the map key.
     */
    public synchronized void removeTag(String tag) {
        Operation opt = new Operation();
        opt.type = Operation.Type.REMOVE;
        this.opt.put(tag, opt);
    }

    /**
     * Entries are read but not cleared, so each flush applies every operation still in the map.
     */
    synchronized void flushOpt() {
        for (Map.Entry<String, Operation> e : this.opt.entrySet()) {
            String tag = e.getKey();
            Operation opt = e.getValue();
            switch (opt.type) {
                case ADD:
                    create(opt.config);
                    break;
                case REMOVE:
                    remove(tag);
                    break;
            }
        }
    }

    /**
     * All or nothing: if any requested tag is unknown, no holder is added and the job message
     * lists those tags. Each config is copied through a JSON round trip, so the job's own objects
     * never enter a holder set. Availability from isShow is not checked here. A job with no tag
     * configs succeeds with an empty session.
     */
    synchronized Session consumeBegin(Job job) {
        Session s = new Session();
        s.added = new LinkedList<>();
        List<String> errTags = new LinkedList<>();
        for (Config config : job.data().resTagsConfigs) {
            Config cfg = JSON.parseObject(JSON.toJSONString(config), Config.class);
            if (!tags.containsKey(cfg.tag)) {
                errTags.add(cfg.tag);
                continue;
            }
            s.added.add(cfg);
        }
        if (!errTags.isEmpty()) {
            job.data().message = String.format("local runner cannot handle tag of %s", errTags);
            s.suc = false;
            return s;
        }
        for (Config cfg : s.added) {
            tags.get(cfg.tag).status.configs.add(cfg);
        }
        s.suc = true;
        return s;
    }

    synchronized void consumeEnd(Session s) {
        for (Config cfg : s.added) {
            // A tag removed by a flush during the session is no longer present and is skipped.
            Tag tag = tags.get(cfg.tag);
            if (tag == null) continue;
            tag.status.configs.remove(cfg);
        }
    }

    /**
     * Returns a fresh set, so callers can't change the live map; map order is lost because the
     * result is a HashSet.
     */
    public synchronized Set<String> get() {
        Set<String> c = new HashSet<>();
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            Tag tag = entry.getValue();
            if (tag.isShow()) {
                c.add(entry.getKey());
            }
        }
        return c;
    }
}
