/*
 * Exercises the GitLab API clients for projects, branches, commits, files, pipelines, jobs, tags,
 * merge requests, runners and groups against a local GitLab REST v4 server. start creates one
 * group and one project with two commits on main. It also sets the server URL and token as the
 * system properties the clients read, so these must be set before any client is used. All tests
 * share the project, so branches and tags made in one test are visible to the others. The last two
 * tests check URL-encoding of names and how rejected or malformed calls fail.
 */
package com.obranex.lib.smith.gitlab;

import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.gitlab.api.Branches;
import com.obranex.lib.smith.gitlab.api.Commits;
import com.obranex.lib.smith.gitlab.api.Files;
import com.obranex.lib.smith.gitlab.api.Groups;
import com.obranex.lib.smith.gitlab.api.Jobs;
import com.obranex.lib.smith.gitlab.api.MergeRequests;
import com.obranex.lib.smith.gitlab.api.Pipelines;
import com.obranex.lib.smith.gitlab.api.Projects;
import com.obranex.lib.smith.gitlab.api.Runners;
import com.obranex.lib.smith.gitlab.api.Tags;
import com.obranex.lib.smith.gitlab.dto.BranchInfo;
import com.obranex.lib.smith.gitlab.dto.CommitInfo;
import com.obranex.lib.smith.gitlab.dto.GitlabJob;
import com.obranex.lib.smith.gitlab.dto.Pipeline;
import com.obranex.lib.smith.gitlab.dto.RunnerData;
import com.obranex.lib.smith.gitlab.dto.TagInfo;
import com.obranex.lib.smith.gitlab.dto.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.gitlab.GitlabApi;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The GitLab clients against the GitLab REST v4 stand-in, pointed at it by the gitlab.url and
 * gitlab.token system properties.
 */
class GitlabClientTest {
    static GitlabApi api;
    /**
     * Ids of the group and project made in start, shared by every test.
     */
    static int group, project;
    /**
     * SHAs of the two commits on main: first adds README.md and src/a.txt, and second changes
     * src/a.txt.
     */
    static String first, second;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, and url() gives the address actually bound.
        // "tok" is the token the server accepts.
        api = new GitlabApi(0, "tok");
        System.setProperty(GitlabClient.URL_PROPERTY, api.url());
        System.setProperty(GitlabClient.TOKEN_PROPERTY, "tok");
        group = api.addGroup("Games", null);
        project = api.addProject(group, "Demo");
        Map<String, String> files = new LinkedHashMap<>();
        files.put("README.md", "# demo");
        files.put("src/a.txt", "a");
        first = api.commit(project, "main", "init", files);
        second = api.commit(project, "main", "change a\n\nbody", Map.of("src/a.txt", "a2"));
    }

    @AfterAll
    static void stop() {
        api.close();
        // Only the URL property is cleared here; the token property stays set.
        System.clearProperty(GitlabClient.URL_PROPERTY);
    }

    @Test
    void projectsBranchesCommitsFilesPipelinesAndTags() {
        Projects projects = new Projects();
        // With true, the search matches DEMO to the project named Demo; with false it gives null.
        assertEquals(project, projects.search("DEMO", true).id);
        assertNull(projects.search("DEMO", false));
        assertEquals("demo", projects.get(project).path);
        // The true argument asks for statistics, which count both commits made in start.
        assertEquals(2, projects.info(project, true).statistics.commitCount);

        Branches branches = new Branches();
        assertEquals(201, branches.fork(project, "main", "feature/x").code);
        BranchInfo feature = branches.info(project, "feature/x");
        // A fork of main points at main's head, which is the second commit.
        assertEquals(second, feature.commit.id);
        assertTrue(branches.protect(project, "feature/x"));
        assertTrue(branches.info(project, "feature/x").getProtected());
        // protect reports success as a boolean, while unprotect returns the response, here with
        // status 204.
        assertEquals(204, branches.unprotect(project, "feature/x").code);

        Commits commits = new Commits();
        CommitInfo commit = commits.info(project, second);
        assertEquals("change a", commit.title);
        // The title is the first line of "change a\n\nbody", and the second commit's parent is the
        // first commit.
        assertEquals(first, commit.parentIds[0]);
        // Commits on main come newest first.
        assertEquals(List.of(second, first), commits.listRepoCommits(project, "main").stream().map(c -> c.id).collect(Collectors.toList()));

        Files files = new Files();
        assertEquals("a2", new String(files.bytes(project, "main", "src/a.txt"), StandardCharsets.UTF_8));
        // A commit SHA works as the ref, giving the file as it was before the second commit.
        assertEquals("a", new String(files.bytes(project, first, "src/a.txt"), StandardCharsets.UTF_8));
        List<TreeItem> root = files.tree(project, "main");
        // The root tree lists the file and the src directory without recursing into src; the
        // three-argument form lists the contents of a path.
        assertEquals(List.of("README.md:blob", "src:tree"), root.stream().map(i -> i.name + ":" + i.type).collect(Collectors.toList()));
        assertEquals("src/a.txt", files.tree(project, "main", "src").get(0).path);

        Pipelines pipelines = new Pipelines();
        // The variables map is sent as a list of key and value objects, which are read back from
        // the created pipeline.
        JSONObject started = pipelines.start(project, new JSONObject(Map.of("TARGET", "android")), "main").body().toJson();
        assertEquals("android", started.getJSONArray("variables").getJSONObject(0).getString("value"));
        List<Pipeline> pending = pipelines.listByStatus(project, "pending");
        assertEquals(1, pending.size());
        assertEquals(second, pending.get(0).sha);
        assertNotNull(pending.get(0).createdAt);
        long id = pending.get(0).id;
        // Cancel answers 201. The pipeline's status is then canceled, and its job appears under
        // the canceled status.
        assertEquals(201, pipelines.cancel(project, id).code);
        assertEquals("canceled", pipelines.query(project, id).body().toJson().getString("status"));
        GitlabJob job = new Jobs().listByStatus(project, "canceled").get(0);
        assertEquals(id, job.pipeline.id);
        assertNotNull(job.commit.createdAt);
        long at = Instant.parse(job.startedAt).toEpochMilli();
        // 3_600_000 ms is 1 h, 7_200_000 ms is 2 h and 18_000_000 ms is 5 h. The test expects a 2
        // h span reaching 1 h past the job's start to include the job, and one reaching 5 h past
        // it not to.
        assertEquals(1, new Jobs().listInTime(project, at + 3_600_000, 7_200_000).size());
        assertEquals(0, new Jobs().listInTime(project, at + 18_000_000, 7_200_000).size());

        Tags tags = new Tags();
        assertEquals(201, tags.create(project, "v1.0", "main").code);
        TagInfo tag = tags.all(project).iterator().next();
        assertEquals("v1.0", tag.name);
        // The tag created from main points at the second commit.
        assertEquals(second, tag.commit.id);
    }

    @Test
    void mergeRequestsMergeIntoTheTargetAndRunnersFilterByStatus() throws Exception {
        new Branches().fork(project, "main", "mr-base");
        new Branches().fork(project, "main", "mr-src");
        api.commit(project, "mr-src", "add b", Map.of("b.txt", "b"));
        MergeRequests mrs = new MergeRequests();
        // A missing source branch makes create return false rather than throw.
        assertFalse(mrs.create(project, "missing", "mr-base", "no source"));
        assertTrue(mrs.create(project, "mr-src", "mr-base", "Add b"));
        // iid 1 is the first merge request in the project, because the failed create above made
        // none.
        assertEquals("mr-src", mrs.getSingleMR(project, 1).body().toJson().getString("source_branch"));
        assertEquals(200, mrs.mergeSingleMR(project, 1).code);
        assertEquals("b", new String(new Files().bytes(project, "mr-base", "b.txt"), StandardCharsets.UTF_8));
        // A second merge of the same request is refused with 405. Deleting it then gives 204, and
        // a later get gives 404.
        assertEquals(405, mrs.mergeSingleMR(project, 1).code);
        assertEquals(204, mrs.deleteSingleMR(project, 1).code);
        assertEquals(404, mrs.getSingleMR(project, 1).code);

        // The flags put linux in the online list and mac in the paused list, as the two lookups
        // below expect.
        api.addRunner(group, "linux", true, false);
        api.addRunner(group, "mac", false, true);
        List<RunnerData> online = new Runners().list(group, "online");
        assertEquals(List.of("linux"), online.stream().map(r -> r.description).collect(Collectors.toList()));
        assertEquals("127.0.0.1", online.get(0).ipAddress);
        assertEquals("mac", new Runners().list(group, "paused").get(0).description);
    }

    @Test
    void pagesWalksEveryPage() {
        for (int i = 0; i < 45; i++) {
            new Branches().fork(project, "main", "page-" + i);
        }
        // all walks every page. There are at least 46 branches, main plus the 45 forks, and other
        // tests may have added more.
        List<BranchInfo> all = new Branches().all(project);
        assertTrue(all.size() >= 46, "got " + all.size());
        // The count of distinct names equals the list size, so no branch came back twice across
        // pages.
        assertEquals(all.size(), all.stream().map(b -> b.name).distinct().count());
        // The group holds one project, the one made in start.
        assertEquals(1, new Groups().projects(group).size());
    }

    @Test
    void namesWithReservedCharactersStayOnePathSegment() {
        // '#' must be percent-encoded in the path; sent raw, it would start a URL fragment and cut
        // the rest of the name off.
        assertEquals(201, new Tags().create(project, "ver-#2", "main").code);
        assertEquals(200, new Tags().get(project, "ver-#2").code);
        // inf returns the raw response, which for main has status 200.
        assertEquals(200, new Branches().inf(project, "main").code);
    }

    @Test
    void rejectedOrMalformedCallsGiveNoResult() {
        // The upper-cased SHA gives null, and so does an unknown short SHA.
        assertNull(new Commits().info(project, second.toUpperCase()));
        assertNull(new Commits().info(project, "abc1234"));
        assertEquals(404, new Tags().get(project, "missing").code);
        String token = System.getProperty(GitlabClient.TOKEN_PROPERTY);
        // With a wrong token, all gives an empty list instead of throwing. The finally block
        // restores the token so later tests still authenticate.
        System.setProperty(GitlabClient.TOKEN_PROPERTY, "wrong");
        try {
            assertTrue(new Branches().all(project).isEmpty());
        } finally {
            System.setProperty(GitlabClient.TOKEN_PROPERTY, token);
        }
        // clearProperty returns the old value, which the finally block restores; without a URL,
        // rawInfo throws.
        String url = System.clearProperty(GitlabClient.URL_PROPERTY);
        try {
            assertThrows(Exception.class, () -> new Projects().rawInfo(project));
        } finally {
            System.setProperty(GitlabClient.URL_PROPERTY, url);
        }
    }
}
