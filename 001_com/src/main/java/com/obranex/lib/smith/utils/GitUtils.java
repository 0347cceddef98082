/*
 * Builds git command lines, runs them through CmdUtil.Cmd, and combines them into a forced sync of
 * a working copy. Every helper funnels into gitCmd, which puts "git" and an optional "-C <repo>"
 * before the subcommand and joins all pieces into one space-separated string. gitPullForce chains
 * a branch lookup, a remote prune, a fetch, two checkouts and a hard reset, and throws as soon as
 * any step reports failure. gitRemoteGitArchiveSingleFile pulls a tar stream of one path from a
 * remote and unpacks that entry into a string.
 */
package com.obranex.lib.smith.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public class GitUtils {

    /**
     * Leaves a trailing space after the last element, e.g. [git, status] becomes "git status "; an
     * empty list gives an empty string.
     */
    public static String ListArgsToString(List<String> args) {
        StringBuilder ret = new StringBuilder();
        for (String i : args) {
            ret.append(i).append(" ");
        }
        return ret.toString();
    }

    /**
     * Concatenates with no separator, so line breaks already stripped from the lines are not
     * restored; ["a","b"] gives "ab".
     */
    public static String ListStringToString(List<String> lines) {
        StringBuilder ret = new StringBuilder();
        for (String i : lines) {
            ret.append(i);
        }
        return ret.toString();
    }

    /**
     * Ends every element with a newline, including the last, e.g. ["a","b"] gives "a\nb\n".
     */
    public static String TarListStringToString(List<String> lines) {
        StringBuilder ret = new StringBuilder();
        for (String i : lines) {
            ret.append(i).append("\n");
        }
        return ret.toString();
    }

    /**
     * workspace is passed straight to CmdUtil.Cmd as its second argument, while repoRoot selects
     * the repository through git's -C option.
     */
    public static CmdUtil.CmdResult gitCmd(String workspace,
                                           String repoRoot,
                                           List<String> args,
                                           CmdUtil.CmdOption option
    ) throws IOException, InterruptedException {

        List<String> gitArgs = new LinkedList<>();
        gitArgs.add("git");
        // An empty repoRoot omits -C, which leaves repository lookup to git from the directory the
        // command runs in.
        if (!repoRoot.isEmpty()) {
            gitArgs.add("-C");
            gitArgs.add(repoRoot);
        }
        gitArgs.addAll(args);
        return CmdUtil.Cmd(null, workspace, ListArgsToString(gitArgs), option);
    }

    /**
     * On a detached HEAD, git prints "HEAD" rather than a branch name. The output is requested as
     * a string list, so callers read the name as element 0.
     */
    public static CmdUtil.CmdResult currentBranchName(String repoRoot) throws IOException, InterruptedException {
        return gitCmd("", repoRoot,
                new ArrayList<>(Arrays.asList("rev-parse", "--abbrev-ref", "HEAD")),
                new CmdUtil.CmdOption(CmdUtil.CmdOutputOption.ONLY_STRING_LIST)
        );
    }

    /**
     * Deletes local remote-tracking refs for origin whose branches no longer exist on that remote.
     */
    public static CmdUtil.CmdResult gitPrune(String repoRoot) throws IOException, InterruptedException {
        return gitCmd("", repoRoot, new ArrayList<>(Arrays.asList("remote", "prune", "origin")),
                CmdUtil.CmdOption.ONLY_LOG_NOT_TIMER_OUT
        );
    }

    public static CmdUtil.CmdResult gitFetchAll(String repoRoot) throws IOException, InterruptedException {
        return gitCmd("", repoRoot, new ArrayList<>(Arrays.asList("fetch", "--all")),
                CmdUtil.CmdOption.ONLY_LOG_NOT_TIMER_OUT
        );
    }

    /**
     * -f forces the clean, -d includes untracked directories and -x also deletes ignored files,
     * all limited to cleanDir.
     */
    public static CmdUtil.CmdResult gitClean(String repoDir, String cleanDir) throws IOException, InterruptedException {
        return gitCmd("", repoDir, new ArrayList<>(Arrays.asList("clean", "-fdx", cleanDir)),
                CmdUtil.CmdOption.ONLY_LOG_NOT_TIMER_OUT
        );
    }

    public static CmdUtil.CmdResult gitClone(String cmdWorkspace,
                                             String remoteGitUrl,
                                             String branch, //可以为空
                                             String outDir
    ) throws IOException, InterruptedException {
        List<String> args = new LinkedList<>(Arrays.asList("clone", remoteGitUrl, outDir));
        // An empty branch leaves out the -b pair, so git checks out the branch the remote marks as
        // its default.
        if (!branch.isEmpty()) {
            args.add("-b");
            args.add(branch);
        }
        return gitCmd(cmdWorkspace, "", args, CmdUtil.CmdOption.ONLY_LOG_NOT_TIMER_OUT);
    }

    public static CmdUtil.CmdResult gitCheckout(String repoDir, String branchOrCommitId) throws IOException, InterruptedException {
        List<String> args = new LinkedList<>();
        args.add("checkout");
        // An empty target becomes "checkout .", which discards unstaged changes to tracked files
        // instead of switching branches.
        if (branchOrCommitId.isEmpty()) {
            args.add(".");
        } else {
            args.add(branchOrCommitId);
        }
        return gitCmd("", repoDir, args, CmdUtil.CmdOption.ONLY_LOG_NOT_TIMER_OUT);
    }

    public static CmdUtil.CmdResult gitReset(
            String repoDir, String branchOrCommitId, boolean isBranch
    ) throws IOException, InterruptedException {
        String resetSuffix;
        // Branches are reset to their origin counterpart, e.g. dev gives origin/dev, while commit
        // ids are used as given.
        if (isBranch) {
            if (branchOrCommitId.isEmpty()) {
                // With no branch given, the current branch from rev-parse is used, e.g. main leads
                // to reset --hard origin/main.
                resetSuffix = String.format("origin/%s", currentBranchName(repoDir).getStdOutput().get(0));
            } else {
                resetSuffix = String.format("origin/%s", branchOrCommitId);
            }
        } else {
            resetSuffix = branchOrCommitId;
        }
        return gitCmd("", repoDir,
                new ArrayList<>(Arrays.asList("reset", "--hard", resetSuffix)),
                CmdUtil.CmdOption.ONLY_LOG_NOT_TIMER_OUT
        );
    }


    // git archive --remote=<remoteUrl> HEAD <filepath> | tar -hO
    public static CmdUtil.CmdResult gitRemoteGitArchiveFile(
            String remoteUrl, String filepath
    ) throws IOException, InterruptedException {
        // STRING_AND_BUFFER is requested so the raw output bytes are kept, which the tar reader in
        // the next method needs.
        return gitCmd("", "",
                new ArrayList<>(Arrays.asList("archive",
                        String.format("--remote=%s", remoteUrl),
                        "HEAD",
                        filepath)),
                new CmdUtil.CmdOption(CmdUtil.CmdOutputOption.STRING_AND_BUFFER));
    }

    /**
     * Returns an empty string when the archive command fails or when no file entry has exactly the
     * requested path.
     */
    public static String gitRemoteGitArchiveSingleFile(String remoteUrl, String filepath) throws IOException, InterruptedException {
        CmdUtil.CmdResult ret = gitRemoteGitArchiveFile(remoteUrl, filepath);
        String result = "";
        if (ret.isSuccess()) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(ret.getByteData().array());
            TarArchiveInputStream tarArchiveInputStream = new TarArchiveInputStream(byteArrayInputStream);
            try {
                TarArchiveEntry archiveEntry;
                while ((archiveEntry = tarArchiveInputStream.getNextTarEntry()) != null) {
                    // Tar entry names must equal filepath exactly, including any leading
                    // directories; directories and other paths are skipped.
                    if (archiveEntry.isDirectory() || !archiveEntry.getName().equals(filepath)) {
                        continue;
                    }
                    // The entry size is narrowed to int so that one buffer can hold the whole file
                    // for a single read.
                    int dataSize = (int) archiveEntry.getSize();
                    byte[] data = new byte[dataSize];
                    int readSize = tarArchiveInputStream.read(data, 0, dataSize);
                    assert dataSize == readSize;
                    // Bytes are decoded with the platform default charset, and if several entries
                    // match, the last one overwrites the earlier ones.
                    result = new String(data);
                }
            } finally {
                // The tar stream is closed before its underlying byte stream, even when reading
                // throws.
                tarArchiveInputStream.close();
                byteArrayInputStream.close();
            }
        }

        return result;
    }

    /**
     * Returns 0 when all steps succeed. Any failed step throws a RuntimeException that names the
     * repository, so later steps never run after a failure.
     */
    public static int gitPullForce(
            String repoRoot, String branchOrCommitId, boolean isBranch
    ) throws IOException, InterruptedException {
        String currentBranch = currentBranchName(repoRoot).getStdOutput().get(0);

        CmdUtil.CmdResult result = gitPrune(repoRoot);
        if (!result.isSuccess()) {
            throw new RuntimeException(String.format("gitPrune executor fail repo{%s}", repoRoot));
        }

        // The fetch updates every configured remote, so the later reset to origin/<branch> lands
        // on the newest fetched commit.
        result = gitFetchAll(repoRoot);
        if (!result.isSuccess()) {
            throw new RuntimeException(String.format("gitFetchAll executor fail repo{%s}", repoRoot));
        }

        // Discarding local edits first lets the next checkout switch without git refusing because
        // of conflicting changes.
        result = gitCheckout(repoRoot, "");
        if (!result.isSuccess()) {
            throw new RuntimeException(String.format("gitCheckout . executor fail repo{%s}", repoRoot));
        }

        result = gitCheckout(repoRoot, branchOrCommitId);
        if (!result.isSuccess()) {
            throw new RuntimeException(String.format("gitCheckout executor fail repo{%s} branch{%s}", repoRoot, branchOrCommitId));
        }

        // The hard reset drops local commits and any remaining changes, so the working tree
        // matches the target exactly.
        result = gitReset(repoRoot, branchOrCommitId, isBranch);
        if (!result.isSuccess()) {
            throw new RuntimeException(String.format("gitReset executor fail repo{%s} branch{%s}", repoRoot, branchOrCommitId));
        }

        return 0;
    }
}
