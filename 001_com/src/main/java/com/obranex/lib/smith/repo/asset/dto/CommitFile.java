/*
 * Builds the description of a file to be committed: its path relative to a work directory, size,
 * SHA-1, type and tag versions. A Handler wraps one File and fills in its CommitFile through
 * chained calls, then get hands it to RepoCommit. The constructor sets only the path, so
 * calcFileInfo must run before get for size and SHA-1 to be filled.
 */
package com.obranex.lib.smith.repo.asset.dto;

import com.obranex.lib.smith.easy.EasyString;
import com.obranex.lib.smith.utils.Hash;
import com.obranex.lib.smith.utils.PathUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommitFile {

    private static final Logger log = LoggerFactory.getLogger(CommitFile.class);

    public String path;

    public long size;

    public String sha1;

    public String type;

    public List<CommitFileTagVersion> tags;

    public static class Handler {

        public final File file;
        private final CommitFile commitFile;
        /**
         * Indexes the tag entries by name, so a repeated addTag updates the entry already in the
         * list instead of appending a second one.
         */
        private final Map<String, CommitFileTagVersion> tags = new ConcurrentHashMap<>();

        public Handler(File workDir, File wantHandleFile) {
            this.file = wantHandleFile;
            this.commitFile = new CommitFile();
            this.commitFile.path = PathUtil.relative(workDir, wantHandleFile);
        }

        public String getPath() {
            return this.commitFile.path;
        }

        public void debug() {
            log.info("{}", this.file);
        }

        public Handler calcFileInfo() {
            // The file is read and hashed only while sha1 is unset, so repeated calls do not read
            // the file again.
            if (EasyString.isEmpty(this.commitFile.sha1)) {
                commitFile.size = this.file.length();
                commitFile.sha1 = Hash.sha1.handle(file).lower();
            }
            return this;
        }

        public Handler addTag(String tag, int version) {
            if (this.commitFile.tags == null) {
                this.commitFile.tags = new LinkedList<>();
            }

            if (!this.tags.containsKey(tag)) {
                CommitFileTagVersion t = new CommitFileTagVersion();
                this.tags.put(tag, t);
                this.commitFile.tags.add(t);
            }

            // Example: addTag("hd", 1) then addTag("hd", 2) leaves one list entry, hd at version
            // 2.
            CommitFileTagVersion t = this.tags.get(tag);
            t.tag = tag;
            t.version = version;

            return this;
        }

        public Handler setType(String type) {
            this.commitFile.type = type;
            return this;
        }

        public CommitFile get() {
            return this.commitFile;
        }
    }
}
