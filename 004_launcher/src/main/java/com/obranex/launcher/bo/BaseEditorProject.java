/*
 * Decides from its tag files whether a directory is a single-scene or a multi-scene editor
 * project. It then reads the project's editor version, last-modified time and running state from
 * the file system. getInstance picks the subclass, and each subclass supplies its own version
 * files, modification time and running check. The base class parses the newest version file as
 * JSON and clears leftover lock files. Equality, hashing and the name all come from the stored
 * path, and compareTo puts newer projects first.
 */
package com.obranex.launcher.bo;

import com.obranex.launcher.exception.EditorProjectNotInstanceException;
import com.obranex.launcher.util.JsonUtil;
import com.obranex.launcher.util.LocalDateTimeUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 编辑器项目 运行/版本 信息
 *
 */
@Slf4j
public abstract class BaseEditorProject implements CheckRunnable, ProjectMetaData, Comparable<BaseEditorProject> {

    /**
     * Returned by getVersion when there is no version file, when the newest one has no
     * EditorVersion, or when parsing fails.
     */
    private static final String DEFAULT_VERSION = "0.28";
    /**
     * Used as file extensions, not full names: FileUtils.listFiles matches files ending in
     * ".projectassembly" or ".project".
     */
    private static final String MULTI_SCENE_TAG_FILE = "projectassembly";
    private static final String SINGLE_SCENE_TAG_FILE = "project";
    /**
     * Together with LOCK_FILE this gives the path <project>/.mw/.lock built by getLockFile.
     */
    private static final String MW_CACHED = ".mw";
    private static final String LOCK_FILE = ".lock";

    /**
     * Only the top level of path is listed, and any matching file decides the type, so a directory
     * holding Demo.project becomes a SingleSceneEditorProject. A missing tag file, a path that is
     * not a directory or any other exception is logged and gives null, so callers must check the
     * result.
     */
    public static BaseEditorProject getInstance(final String path) {
        try {
            final File tagFile = FileUtils.listFiles(
                    FileUtils.getFile(path),
                    new String[]{MULTI_SCENE_TAG_FILE, SINGLE_SCENE_TAG_FILE},
                    false).stream()
                    .findAny()
                    .orElseThrow(EditorProjectNotInstanceException::new);
            // If both kinds of tag file are present, the subclass depends on which file findAny
            // returns.
            return FilenameUtils.isExtension(tagFile.getName(), MULTI_SCENE_TAG_FILE)
                    ? new MultiSceneEditorProject(path) : new SingleSceneEditorProject(path);
        } catch (final Exception e) {
            log.warn("dir not has correct project structure:{}", path);
        }
        return null;
    }

    protected final String path;
    /**
     * Read through getVersionFiles, which both subclasses override to list the files again on
     * every call.
     */
    protected Collection<File> versionFiles;

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof BaseEditorProject) {
            // Two projects are equal only when their path strings match exactly; a multi-scene
            // project stores an absolute path, while a single-scene one keeps the path as given.
            return path.equals(((BaseEditorProject) obj).path);
        }
        return false;
    }

    public String getName() {
        // Takes the last path segment without its extension, so /work/Demo gives Demo; a null or
        // blank path is returned unchanged.
        return StringUtils.isNotBlank(path) ? FilenameUtils.getBaseName(path) : path;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    public String getVersion() {
        try {
            // Only the most recently modified version file is parsed. An empty file list, or a
            // file whose EditorVersion is null (mapping to null empties the Optional), falls back
            // to DEFAULT_VERSION.
            return getVersionFiles()
                    .parallelStream()
                    .max(Comparator.comparingLong(File::lastModified))
                    .map(project -> JsonUtil.parse(project, EditorProjectMetaData.class))
                    .map(EditorProjectMetaData::getEditorVersion)
                    .orElse(DEFAULT_VERSION);
        } catch (final Exception e) {
            log.warn(".project file parsing failed: {}", path);
            return DEFAULT_VERSION;
        }
    }

    /**
     * Deletes any leftover lock file and reports the project as not running; only an IOException
     * during the delete makes it report true.
     */
    protected boolean isRunning(final File project) {
        try {
            final File lockFile = getLockFile(project);
            log.info("lock file: {}", lockFile.getAbsoluteFile());
            //非法关闭时，文件依然存在，故需要删除文件
            if (lockFile.exists()) {
                FileUtils.delete(lockFile);
            }
            return false;
        } catch (final IOException e) {
            log.error("Exception ", e);
            return true;
        }
    }

    public File getLockFile(final File project) {
        return FileUtils.getFile(project, MW_CACHED, LOCK_FILE);
    }

    @Override
    public int compareTo(final BaseEditorProject o) {
        // Newer modification times sort first.
        return this.getModifiedDateTime().isAfter(o.getModifiedDateTime()) ? -1 : 1;
    }

    public String getPath() {
        return path;
    }

    public Collection<File> getVersionFiles() {
        return versionFiles;
    }

    public BaseEditorProject(final String path) {
        this.path = path;
    }

    /**
     * 单场景项目
     */
    public static class SingleSceneEditorProject extends BaseEditorProject {
        public SingleSceneEditorProject(final String path) {
            super(path);
        }

        @Override
        public Collection<File> getVersionFiles() {
            try {
                // Version files are the .project files directly inside the project directory; if
                // listing fails the list is empty and getVersion returns the default.
                return FileUtils.listFiles(FileUtils.getFile(path), new String[]{SINGLE_SCENE_TAG_FILE}, false);
            } catch (final Exception e) {
                log.info("The version number of a single-scene file is abnormal:" + path);
                return Collections.emptyList();
            }
        }

        public boolean running() {
            // The .mw/.lock checked by isRunning sits in the project directory itself.
            return isRunning(FileUtils.getFile(path));
        }

        @Override
        public LocalDateTime getModifiedDateTime() {
            // Uses the directory's own modification time, not the times of the files inside it.
            return LocalDateTimeUtil.from(FileUtils.getFile(path).lastModified());
        }
    }

    /**
     * 多场景项目
     */
    public static class MultiSceneEditorProject extends BaseEditorProject {
        /**
         * Direct children of the project directory, filled once in the constructor and never
         * refreshed by the shown code.
         */
        private List<Path> subProjectPaths;

        public MultiSceneEditorProject(final String path) {
            // The field stores the absolute path, while the walk below uses the argument as it was
            // given.
            super(FileUtils.getFile(path).getAbsolutePath());
            Stream<Path> walk = Stream.empty();
            try {
                // With depth 1 the walk yields the directory itself plus its direct children; the
                // filter drops the entry whose absolute path string equals the argument.
                walk = Files.walk(Paths.get(path), 1);
                subProjectPaths = walk.filter(subProjectPath
                        -> !path.equals(subProjectPath.toAbsolutePath().toString()))
                        .collect(Collectors.toList());
            } catch (final IOException e) {
                log.info("The version number of a multi-scene file is abnormal:" + path);
                subProjectPaths = Collections.emptyList();
            } finally {
                // Closes the walk stream; after an IOException, walk is still the empty stream, so
                // closing it does nothing.
                if (Objects.nonNull(subProjectPaths)) {
                    walk.close();
                }
            }
        }

        public List<Path> getSubProjectPaths() {
            return subProjectPaths;
        }

        @Override
        public Collection<File> getVersionFiles() {
            try {
                // Collects the .project files one level inside each child, such as
                // root/SceneA/SceneA.project; any failure returns an empty list.
                return this.getSubProjectPaths()
                        .stream()
                        .map(dir -> FileUtils.listFiles(dir.toFile(), new String[]{SINGLE_SCENE_TAG_FILE}, false))
                        .flatMap(Collection::stream)
                        .collect(Collectors.toList());
            } catch (final Exception e) {
                log.info("The version number of a multi-scene file is abnormal:" + path);
                return Collections.emptyList();
            }
        }

        @Override
        public boolean running() {
            final List<Path> subProjectPaths = this.getSubProjectPaths();
            // Plain files among the children are skipped; only directories can hold a lock.
            final List<File> dirs = subProjectPaths.parallelStream()
                    .map(Path::toFile)
                    .filter(File::isDirectory)
                    .collect(Collectors.toList());
            // Checks directories in list order and stops at the first one reported running.
            for (final File dir : dirs) {
                if (isRunning(dir)) {
                    log.info("running dir:{}", dir.getAbsolutePath());
                    return true;
                }
            }
            return false;
        }

        @Override
        public LocalDateTime getModifiedDateTime() {
            // Takes the newest modification time among the direct children; a project with no
            // children falls back to the current time and so sorts as newest.
            return this.getSubProjectPaths()
                    .stream()
                    .map(Path::toFile)
                    .max(Comparator.comparingLong(File::lastModified))
                    .map(file -> LocalDateTimeUtil.from(file.lastModified()))
                    .orElseGet(LocalDateTime::now);
        }
    }
}
