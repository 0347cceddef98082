/*
 * Tests CmdUtil's command runner on output capture, a failing command and a timeout, then tests
 * GitUtils against real git repositories in a JUnit temp directory. The git test creates a bare
 * origin on branch trunk and a seed repository that pushes to it. It then checks a clone, the
 * branch name, a forced pull over a divergent local commit, a clean, and reading single files
 * straight from the remote. The programs seq, ls, sleep and git must be on the path.
 */
package com.obranex.lib.smith.utils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CmdGitTest {
    @Test
    void commandOutputIsComplete() throws Exception {
        // 5000 lines checks that nothing is lost at the end of a long output; STRING_AND_BUFFER
        // fills both the line list and the byte buffer.
        CmdUtil.CmdResult seq = CmdUtil.Cmd(null, "", "seq 1 5000", CmdUtil.CmdOutputOption.STRING_AND_BUFFER);
        assertTrue(seq.isSuccess());
        assertEquals(5000, seq.getStdOutput().size());
        assertEquals("5000", seq.getStdOutput().get(4999));
        // The buffer must hold exactly 5000 bytes more than getOutputStringSize, one line end for
        // each line.
        assertEquals(seq.getOutputStringSize() + 5000, seq.getByteData().position());

        // ls exits non-zero for a missing folder and writes one error line, which lands in the
        // error list.
        CmdUtil.CmdResult fail = CmdUtil.Cmd(null, "/", "ls /no-such-folder-here", CmdUtil.CmdOutputOption.ONLY_STRING_LIST);
        assertFalse(fail.isSuccess());
        assertEquals(1, fail.getStdError().size());

        // With a 200 millisecond limit, sleep 30 is cut off and the result fails with an error
        // line containing "time out".
        CmdUtil.CmdOption option = new CmdUtil.CmdOption(CmdUtil.CmdOutputOption.ONLY_STRING_LIST, TimeUnit.MILLISECONDS, 200);
        CmdUtil.CmdResult slow = CmdUtil.Cmd(null, "", "sleep 30", option);
        assertFalse(slow.isSuccess());
        assertTrue(slow.getStdError().get(0).contains("time out"));
    }

    private static void git(File dir, String... args) throws Exception {
        // Five leading slots hold git and two -c options that set a committer identity, so commits
        // work without a global git configuration.
        String[] cmd = new String[args.length + 5];
        cmd[0] = "git";
        cmd[1] = "-c";
        cmd[2] = "user.name=t";
        cmd[3] = "-c";
        cmd[4] = "user.email=t@t";
        System.arraycopy(args, 0, cmd, 5, args.length);
        // Merging stderr into stdout means one full read drains the process before waitFor, and
        // the failure message shows all output.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
    }

    private static void commit(File repo, String file, String text) throws Exception {
        Files.write(new File(repo, file).toPath(), text.getBytes(StandardCharsets.UTF_8));
        git(repo, "add", file);
        git(repo, "commit", "-q", "-m", file);
    }

    @Test
    void gitOnATemporaryRepository(@TempDir File dir) throws Exception {
        File origin = new File(dir, "origin");
        File seed = new File(dir, "seed");
        assertTrue(origin.mkdir() && seed.mkdir());
        // The bare origin starts on branch trunk, the branch name the clone and the assertions
        // use.
        git(origin, "init", "-q", "--bare", "-b", "trunk");
        git(seed, "init", "-q", "-b", "trunk");
        commit(seed, "a.txt", "one");
        git(seed, "remote", "add", "origin", origin.getPath());
        git(seed, "push", "-q", "origin", "trunk");

        // Clones origin's trunk into dir/work.
        assertTrue(GitUtils.gitClone(dir.getPath(), origin.getPath(), "trunk", "work").isSuccess());
        String work = new File(dir, "work").getPath();
        assertEquals("trunk", GitUtils.currentBranchName(work).getStdOutput().get(0));

        commit(seed, "b.txt", "two");
        git(seed, "push", "-q", "origin", "trunk");
        // A local commit absent from origin, so the following pull has to discard it.
        commit(new File(work), "local.txt", "dropped by the hard reset");
        // With true the pull returns 0, brings b.txt from origin and removes local.txt along with
        // the discarded commit.
        assertEquals(0, GitUtils.gitPullForce(work, "", true));
        assertTrue(new File(work, "b.txt").isFile());
        assertFalse(new File(work, "local.txt").exists());

        Files.write(new File(work, "junk.tmp").toPath(), new byte[]{1});
        // junk.tmp is untracked, so the clean of "." deletes it.
        assertTrue(GitUtils.gitClean(work, ".").isSuccess());
        assertFalse(new File(work, "junk.tmp").exists());
        // Reads the file from the remote without a checkout; the content comes back exactly as
        // committed, with no trailing newline added.
        assertEquals("two", GitUtils.gitRemoteGitArchiveSingleFile(origin.getPath(), "b.txt"));
        commit(seed, "crlf.txt", "one\r\ntwo\r\n");
        git(seed, "push", "-q", "origin", "trunk");
        // CRLF line ends come back unchanged.
        assertEquals("one\r\ntwo\r\n", GitUtils.gitRemoteGitArchiveSingleFile(origin.getPath(), "crlf.txt"));
    }
}
