/*
 * A table row recording a file on local disk, keyed by its lower-cased path. It also holds the
 * file's size, SHA-1 and modification time, all read when the row is built from a File.
 */
package com.obranex.lib.smith.repo.asset.dao;

import com.obranex.lib.smith.repo.asset.Const;
import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;
import com.obranex.lib.smith.utils.Hash;
import lombok.SneakyThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Locale;

@SqliteTable(database = Const.DATABASE)
public class LocalFile {

    private static final String UNIQUE_ID = "only_id";

    @SqliteColumn(id = true)
    public String path;

    @SqliteColumn
    public String sha1;

    @SqliteColumn
    public long size;

    @SqliteColumn(index = "last_modified")
    public long lastModified;

    public LocalFile() {
    }

    @SneakyThrows
    public LocalFile(File file) {
        BasicFileAttributes attributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
        this.size = attributes.size();
        this.sha1 = Hash.sha1.handle(file).lower();
        // Lower-casing the key gives paths that differ only in case, such as A/B.png and a/b.png,
        // the same key.
        this.path = file.getPath().toLowerCase(Locale.ROOT);
        this.lastModified = attributes.lastModifiedTime().toMillis();
    }
}
