/*
 * Models GitLab projects as in-memory snapshots, in which each commit holds the whole file map.
 * handle and the seeding methods are synchronized on one instance, so seeding never interleaves
 * with a request. One counter numbers groups, projects, runners, pipelines, jobs and merge
 * requests alike, unlike GitLab, which numbers each kind separately.
 */
package stubs.gitlab;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import stubs.StubServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for the GitLab REST v4 calls of the smith library's gitlab clients: groups, projects,
 * branches (and protection), commits, files and trees, pipelines with their jobs, tags, merge requests
 * (create, get, delete, merge) and group runners, with GitLab's paging
 * (page, per_page; X-Total-Pages). A pipeline's job counts
 * as started when the pipeline is created. Repositories live in memory: each commit holds a full file
 * map and its parent; addGroup/addProject/commit/addRunner seed them.
 * Merging makes a merge commit on the target branch carrying the source's changes since the merge base.
 * Every call needs the PRIVATE-TOKEN given at start.
 * Start: java -cp stubs/target/classes:fastjson.jar stubs.gitlab.GitlabApi 8929 [token]
 */
public class GitlabApi extends StubServer {
    private final String token;
    private final Map<Integer, JSONObject> groups = new TreeMap<>();
    private final Map<Integer, Project> projects = new TreeMap<>();
    private final Map<Integer, JSONObject> runners = new TreeMap<>();   // id -> runner (with its group)
    private int nextId = 1;

    static class Project {
        JSONObject info;
        final Map<String, String> branches = new TreeMap<>();        // name -> sha
        final Map<String, JSONObject> commits = new LinkedHashMap<>(); // sha -> commit
        final Map<String, Map<String, byte[]>> files = new LinkedHashMap<>(); // sha -> path -> bytes
        final TreeSet<String> protectedBranches = new TreeSet<>();
        final Map<String, String> tags = new TreeMap<>();             // name -> sha
        final Map<Long, JSONObject> pipelines = new TreeMap<>();
        final Map<Long, JSONObject> jobs = new TreeMap<>();            // one "build" job per pipeline
        final Map<Integer, JSONObject> mergeRequests = new TreeMap<>(); // iid -> merge request
        int lastIid;
    }

    public GitlabApi(int port, String token) throws Exception {
        super(port);
        this.token = token;
    }

    public synchronized int addGroup(String name, Integer parentId) {
        JSONObject g = new JSONObject();
        int id = nextId++;
        g.put("id", id);
        g.put("name", name);
        g.put("path", name.toLowerCase());
        g.put("parent_id", parentId);
        g.put("full_path", parentId == null ? name.toLowerCase() : groups.get(parentId).getString("full_path") + "/" + name.toLowerCase());
        groups.put(id, g);
        return id;
    }

    public synchronized int addProject(int groupId, String name) {
        Project p = new Project();
        int id = nextId++;
        JSONObject g = groups.get(groupId);
        p.info = new JSONObject();
        p.info.put("id", id);
        p.info.put("name", name);
        p.info.put("path", name.toLowerCase());
        p.info.put("path_with_namespace", g.getString("full_path") + "/" + name.toLowerCase());
        p.info.put("default_branch", "main");
        p.info.put("web_url", url() + "/" + p.info.getString("path_with_namespace"));
        JSONObject ns = new JSONObject();
        ns.put("id", groupId);
        ns.put("name", g.getString("name"));
        ns.put("full_path", g.getString("full_path"));
        p.info.put("namespace", ns);
        projects.put(id, p);
        return id;
    }

    /** Registers a group runner; its status is "online" or "offline", paused ones are not active. */
    public synchronized int addRunner(int groupId, String description, boolean online, boolean paused) {
        JSONObject r = new JSONObject();
        int id = nextId++;
        r.put("id", id);
        r.put("description", description);
        r.put("name", "gitlab-runner");
        r.put("runner_type", "group_type");
        r.put("active", !paused);
        r.put("paused", paused);
        r.put("is_shared", false);
        r.put("online", online);
        r.put("status", online ? "online" : "offline");
        r.put("ip_address", "127.0.0.1");
        r.put("group_id", groupId);
        runners.put(id, r);
        return id;
    }

    /** Commits the given files (null content deletes) on top of the branch, creating it if new. */
    public synchronized String commit(int projectId, String branch, String message, Map<String, String> changes) throws Exception {
        Project p = projects.get(projectId);
        String parent = p.branches.get(branch);
        Map<String, byte[]> tree = new TreeMap<>(parent == null ? Map.of() : p.files.get(parent));
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        // Commit ids are SHA-1 over the parent, message, clock and changes rather than over git
        // objects, so the same change committed twice gets two different ids.
        sha.update((parent + "\n" + message + "\n" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, String> c : changes.entrySet()) {
            if (c.getValue() == null) tree.remove(c.getKey());
            else tree.put(c.getKey(), c.getValue().getBytes(StandardCharsets.UTF_8));
            sha.update((c.getKey() + "=" + c.getValue()).getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder id = new StringBuilder();
        for (byte b : sha.digest()) id.append(String.format("%02x", b));
        JSONObject c = new JSONObject();
        c.put("id", id.toString());
        c.put("short_id", id.substring(0, 8));
        c.put("title", message.split("\n")[0]);
        c.put("message", message);
        c.put("author_name", "stub");
        c.put("author_email", "stub@127.0.0.1");
        c.put("authored_date", Instant.now().toString());
        c.put("created_at", Instant.now().toString());
        c.put("parent_ids", parent == null ? new JSONArray() : new JSONArray(List.of(parent)));
        c.put("web_url", p.info.getString("web_url") + "/-/commit/" + id);
        p.commits.put(id.toString(), c);
        p.files.put(id.toString(), tree);
        p.branches.put(branch, id.toString());
        return id.toString();
    }

    @Override
    protected synchronized void handle(HttpExchange ex) throws Exception {
        // Only the PRIVATE-TOKEN header is accepted; GitLab also takes a bearer Authorization
        // header or a private_token query parameter.
        if (!token.equals(ex.getRequestHeaders().getFirst("PRIVATE-TOKEN"))) {
            error(ex, 401, "401 Unauthorized");
            return;
        }
        String raw = ex.getRequestURI().getRawPath();
        if (!raw.startsWith("/api/v4/")) {
            error(ex, 404, "404 Not Found");
            return;
        }
        String[] s = raw.substring("/api/v4/".length()).split("/");
        for (int i = 0; i < s.length; i++) s[i] = URLDecoder.decode(s[i], StandardCharsets.UTF_8);
        Map<String, String> q = query(ex);
        String method = ex.getRequestMethod();
        String body = new String(body(ex), StandardCharsets.UTF_8);
        if (s[0].equals("groups")) {
            groups(ex, s, q);
            return;
        }
        if (!s[0].equals("projects")) {
            error(ex, 404, "404 Not Found");
            return;
        }
        if (s.length == 1) {
            List<Object> list = new ArrayList<>();
            for (Project p : projects.values()) {
                if (matches(p.info.getString("name"), q.get("search"))) list.add(p.info);
            }
            paged(ex, q, list);
            return;
        }
        // Projects are found only by numeric id. A URL-encoded namespace path, which GitLab
        // accepts, fails to parse here and ends as a 500 through the base class.
        Project p = projects.get(Integer.parseInt(s[1]));
        if (p == null) {
            error(ex, 404, "404 Project Not Found");
            return;
        }
        String route = method + " " + String.join("/", java.util.Arrays.copyOfRange(s, 2, Math.min(s.length, 4)));
        String arg = s.length > 4 ? String.join("/", java.util.Arrays.copyOfRange(s, 4, s.length)) : null;
        if (s.length == 2) {
            JSONObject info = (JSONObject) p.info.clone();
            if ("true".equals(q.get("statistics"))) {
                JSONObject st = new JSONObject();
                st.put("commit_count", p.commits.size());
                // Sums the bytes of every commit's full snapshot, so unchanged files are counted
                // once per commit, unlike GitLab's deduplicated repository size.
                st.put("repository_size", p.files.values().stream().flatMap(f -> f.values().stream()).mapToLong(b -> b.length).sum());
                info.put("statistics", st);
            }
            json(ex, 200, info.toJSONString());
        } else if (route.equals("GET repository/branches")) {
            if (arg == null) {
                List<Object> list = new ArrayList<>();
                for (String b : p.branches.keySet()) list.add(branch(p, b));
                paged(ex, q, list);
            } else if (p.branches.containsKey(arg)) {
                json(ex, 200, branch(p, arg).toJSONString());
            } else {
                error(ex, 404, "404 Branch Not Found");
            }
        } else if (route.equals("POST repository/branches")) {
            String sha = resolve(p, q.get("ref"));
            if (sha == null) {
                error(ex, 400, "Invalid reference name: " + q.get("ref"));
            } else if (p.branches.containsKey(q.get("branch"))) {
                error(ex, 400, "Branch already exists");
            } else {
                p.branches.put(q.get("branch"), sha);
                json(ex, 201, branch(p, q.get("branch")).toJSONString());
            }
        } else if (route.equals("POST protected_branches")) {
            String name = q.containsKey("name") ? q.get("name") : JSON.parseObject(body).getString("name");
            if (!p.protectedBranches.add(name)) {
                error(ex, 409, "Protected branch '" + name + "' already exists");
            } else {
                JSONObject r = new JSONObject();
                r.put("name", name);
                json(ex, 201, r.toJSONString());
            }
        } else if (method.equals("DELETE") && s.length == 4 && s[2].equals("protected_branches")) {
            if (p.protectedBranches.remove(s[3])) send(ex, 204, null, null);
            else error(ex, 404, "404 Not found");
        } else if (route.equals("GET repository/commits")) {
            if (arg != null) {
                JSONObject c = p.commits.get(arg);
                if (c == null) error(ex, 404, "404 Commit Not Found");
                else json(ex, 200, c.toJSONString());
                return;
            }
            List<Object> list = new ArrayList<>();
            // Walks first parents only, so commits brought in by a merge are not listed, whereas
            // GitLab lists every reachable commit. Filters such as since, until and path are
            // ignored.
            for (String sha = resolve(p, q.getOrDefault("ref_name", "main")); sha != null; ) {
                JSONObject c = p.commits.get(sha);
                list.add(c);
                JSONArray parents = c.getJSONArray("parent_ids");
                sha = parents.isEmpty() ? null : parents.getString(0);
            }
            paged(ex, q, list);
        } else if (route.equals("GET repository/files") && arg != null) {
            String sha = resolve(p, q.get("ref"));
            byte[] data = sha == null ? null : p.files.get(sha).get(arg);
            if (data == null) {
                error(ex, 404, "404 File Not Found");
                return;
            }
            JSONObject f = new JSONObject();
            f.put("file_name", arg.substring(arg.lastIndexOf('/') + 1));
            f.put("file_path", arg);
            f.put("size", data.length);
            f.put("encoding", "base64");
            f.put("content", Base64.getEncoder().encodeToString(data));
            f.put("ref", q.get("ref"));
            f.put("commit_id", sha);
            json(ex, 200, f.toJSONString());
        } else if (route.equals("GET repository/tree")) {
            String sha = resolve(p, q.getOrDefault("ref", "main"));
            if (sha == null) {
                error(ex, 404, "404 Tree Not Found");
                return;
            }
            // Lists one directory level only; GitLab's recursive option is ignored. Item ids are
            // hashes of sha, directory and name, not git object ids.
            String dir = q.containsKey("path") ? q.get("path") + "/" : "";
            Map<String, JSONObject> items = new TreeMap<>();
            for (String path : p.files.get(sha).keySet()) {
                if (!path.startsWith(dir)) continue;
                String rest = path.substring(dir.length());
                boolean isDir = rest.contains("/");
                String name = isDir ? rest.substring(0, rest.indexOf('/')) : rest;
                JSONObject it = new JSONObject();
                it.put("id", Integer.toHexString((sha + dir + name).hashCode()));
                it.put("name", name);
                it.put("type", isDir ? "tree" : "blob");
                it.put("path", dir + name);
                it.put("mode", isDir ? "040000" : "100644");
                items.put(name, it);
            }
            paged(ex, q, new ArrayList<>(items.values()));
        } else if (route.equals("POST pipeline")) {
            JSONObject b = JSON.parseObject(body);
            String sha = resolve(p, b.getString("ref"));
            if (sha == null) {
                error(ex, 400, "Reference not found");
                return;
            }
            JSONObject pl = new JSONObject();
            long id = nextId++;
            pl.put("id", id);
            pl.put("iid", p.pipelines.size() + 1);
            pl.put("project_id", p.info.getIntValue("id"));
            pl.put("ref", b.getString("ref"));
            pl.put("sha", sha);
            // Pipelines never run and no CI file is read: status stays pending until canceled, and
            // every pipeline gets exactly one build job.
            pl.put("status", "pending");
            pl.put("web_url", p.info.getString("web_url") + "/-/pipelines/" + id);
            pl.put("created_at", Instant.now().toString());
            pl.put("updated_at", Instant.now().toString());
            pl.put("variables", b.getJSONArray("variables"));
            p.pipelines.put(id, pl);
            JSONObject job = new JSONObject();
            job.put("id", (long) nextId++);
            job.put("name", "build");
            job.put("stage", "build");
            job.put("status", "pending");
            job.put("ref", pl.getString("ref"));
            job.put("tag", p.tags.containsKey(pl.getString("ref")));
            job.put("created_at", pl.getString("created_at"));
            // Sets started_at on a pending job, whereas GitLab leaves it empty until a runner
            // picks the job up.
            job.put("started_at", pl.getString("created_at"));
            job.put("web_url", p.info.getString("web_url") + "/-/jobs/" + job.getLongValue("id"));
            job.put("commit", p.commits.get(sha));
            job.put("pipeline", pl);
            p.jobs.put(id, job);
            json(ex, 201, pl.toJSONString());
        } else if (route.equals("GET pipelines") && arg == null) {
            List<Object> list = new ArrayList<>();
            for (JSONObject pl : p.pipelines.values()) {
                if (q.get("status") == null || q.get("status").equals(pl.getString("status"))) list.add(pl);
            }
            paged(ex, q, list);
        } else if (route.startsWith("GET pipelines") || route.startsWith("POST pipelines") && s.length == 5 && s[4].equals("cancel")) {
            JSONObject pl = p.pipelines.get(Long.parseLong(s[3]));
            if (pl == null) {
                error(ex, 404, "404 Not found");
                return;
            }
            if (method.equals("POST")) {
                pl.put("status", "canceled");
                pl.put("updated_at", Instant.now().toString());
                p.jobs.get(pl.getLongValue("id")).put("status", "canceled");
            }
            json(ex, method.equals("POST") ? 201 : 200, pl.toJSONString());
        } else if (route.equals("GET jobs")) {
            List<Object> list = new ArrayList<>();
            for (JSONObject job : p.jobs.values()) {
                if (q.get("scope") == null || q.get("scope").equals(job.getString("status"))) list.add(job);
            }
            paged(ex, q, list);
        } else if (route.equals("POST repository/tags")) {
            String sha = resolve(p, q.get("ref"));
            String name = q.get("tag_name");
            if (sha == null || name == null || p.tags.containsKey(name)) {
                error(ex, 400, sha == null ? "Target " + q.get("ref") + " is invalid" : "Tag " + name + " already exists");
                return;
            }
            p.tags.put(name, sha);
            json(ex, 201, tag(p, name).toJSONString());
        } else if (route.equals("GET repository/tags")) {
            if (arg == null) {
                List<Object> list = new ArrayList<>();
                for (String t : p.tags.keySet()) list.add(tag(p, t));
                paged(ex, q, list);
            } else if (p.tags.containsKey(arg)) {
                json(ex, 200, tag(p, arg).toJSONString());
            } else {
                error(ex, 404, "404 Tag Not Found");
            }
        } else if (route.equals("POST merge_requests") && arg == null) {
            String src = q.get("source_branch"), tar = q.get("target_branch");
            if (!p.branches.containsKey(src) || !p.branches.containsKey(tar) || src.equals(tar) || q.get("title") == null) {
                error(ex, 400, "Invalid merge request: source_branch, target_branch (existing, different) and title are required");
                return;
            }
            JSONObject mr = new JSONObject();
            mr.put("id", nextId++);
            mr.put("iid", ++p.lastIid);
            mr.put("project_id", p.info.getIntValue("id"));
            mr.put("title", q.get("title"));
            mr.put("state", "opened");
            mr.put("source_branch", src);
            mr.put("target_branch", tar);
            mr.put("sha", p.branches.get(src));
            mr.put("merge_commit_sha", null);
            mr.put("created_at", Instant.now().toString());
            mr.put("web_url", p.info.getString("web_url") + "/-/merge_requests/" + p.lastIid);
            p.mergeRequests.put(p.lastIid, mr);
            json(ex, 201, mr.toJSONString());
        } else if (route.startsWith("GET merge_requests/") || route.startsWith("DELETE merge_requests/")
                || route.startsWith("PUT merge_requests/") && s.length == 5 && s[4].equals("merge")) {
            JSONObject mr = s[3].matches("\\d+") ? p.mergeRequests.get(Integer.parseInt(s[3])) : null;
            if (mr == null || s.length > 4 && !method.equals("PUT")) {
                error(ex, 404, "404 Not found");
            } else if (method.equals("GET")) {
                json(ex, 200, mr.toJSONString());
            } else if (method.equals("DELETE")) {
                p.mergeRequests.remove(mr.getIntValue("iid"));
                send(ex, 204, null, null);
            } else {
                merge(ex, p, mr);
            }
        } else {
            error(ex, 404, "404 Not Found");
        }
    }

    /** Applies the source's changes since the merge base to the target; a path both sides changed differently is a conflict. */
    private void merge(HttpExchange ex, Project p, JSONObject mr) throws Exception {
        String src = mr.getString("source_branch"), tar = mr.getString("target_branch");
        if (!mr.getString("state").equals("opened") || !p.branches.containsKey(src) || !p.branches.containsKey(tar)) {
            error(ex, 405, "405 Method Not Allowed");
            return;
        }
        // Finds the merge base by walking the source's first parents until one appears in the
        // target's history. Conflicts are judged per whole file, with no line-level merging as git
        // would do.
        TreeSet<String> targetHistory = new TreeSet<>();
        for (String sha = p.branches.get(tar); sha != null; sha = parent(p, sha)) targetHistory.add(sha);
        String base = p.branches.get(src);
        while (base != null && !targetHistory.contains(base)) base = parent(p, base);
        Map<String, byte[]> from = base == null ? Map.of() : p.files.get(base);
        Map<String, byte[]> source = p.files.get(p.branches.get(src)), target = p.files.get(p.branches.get(tar));
        TreeSet<String> paths = new TreeSet<>(from.keySet());
        paths.addAll(source.keySet());
        Map<String, String> changes = new LinkedHashMap<>();
        for (String path : paths) {
            if (java.util.Arrays.equals(from.get(path), source.get(path))) continue;
            if (!java.util.Arrays.equals(from.get(path), target.get(path)) && !java.util.Arrays.equals(source.get(path), target.get(path))) {
                error(ex, 406, "Branch cannot be merged: conflict in " + path);
                return;
            }
            changes.put(path, source.get(path) == null ? null : new String(source.get(path), StandardCharsets.UTF_8));
        }
        String sha = commit(p.info.getIntValue("id"), tar, "Merge branch '" + src + "' into '" + tar + "'", changes);
        // Rewrites the new commit's parents to the old target head and the source head, so it
        // looks like a merge commit although it was made as an ordinary commit.
        p.commits.get(sha).put("parent_ids", new JSONArray(List.of(parent(p, sha), p.branches.get(src))));
        mr.put("state", "merged");
        mr.put("merge_commit_sha", sha);
        mr.put("merged_at", Instant.now().toString());
        json(ex, 200, mr.toJSONString());
    }

    private static String parent(Project p, String sha) {
        JSONArray parents = p.commits.get(sha).getJSONArray("parent_ids");
        return parents.isEmpty() ? null : parents.getString(0);
    }

    private void groups(HttpExchange ex, String[] s, Map<String, String> q) throws Exception {
        List<Object> list = new ArrayList<>();
        if (s.length == 1) {
            for (JSONObject g : groups.values()) if (matches(g.getString("name"), q.get("search"))) list.add(g);
            paged(ex, q, list);
            return;
        }
        JSONObject g = groups.get(Integer.parseInt(s[1]));
        if (g == null) {
            error(ex, 404, "404 Group Not Found");
        } else if (s.length == 2) {
            json(ex, 200, g.toJSONString());
        } else if (s[2].equals("subgroups")) {
            for (JSONObject c : groups.values()) if (g.get("id").equals(c.get("parent_id"))) list.add(c);
            paged(ex, q, list);
        } else if (s[2].equals("projects")) {
            boolean sub = "true".equals(q.get("include_subgroups"));
            for (Project p : projects.values()) {
                String ns = p.info.getJSONObject("namespace").getString("full_path");
                String full = g.getString("full_path");
                if (ns.equals(full) || sub && ns.startsWith(full + "/")) list.add(p.info);
            }
            paged(ex, q, list);
        } else if (s[2].equals("runners")) {
            String st = q.get("status");
            for (JSONObject r : runners.values()) {
                if (!g.get("id").equals(r.get("group_id"))) continue;
                if (st == null || st.equals(r.getString("status")) || st.equals("paused") && r.getBooleanValue("paused")
                        || st.equals("active") && r.getBooleanValue("active")) list.add(r);
            }
            paged(ex, q, list);
        } else {
            error(ex, 404, "404 Not Found");
        }
    }

    private static boolean matches(String name, String search) {
        return search == null || name.toLowerCase().contains(search.toLowerCase());
    }

    private static String resolve(Project p, String ref) {
        if (ref == null) return null;
        // Tries branch names, then tag names, then full commit ids. A short sha, which GitLab
        // accepts as a ref, resolves to null here.
        if (p.branches.containsKey(ref)) return p.branches.get(ref);
        if (p.tags.containsKey(ref)) return p.tags.get(ref);
        return p.commits.containsKey(ref) ? ref : null;
    }

    private static JSONObject branch(Project p, String name) {
        JSONObject b = new JSONObject();
        b.put("name", name);
        b.put("commit", p.commits.get(p.branches.get(name)));
        b.put("protected", p.protectedBranches.contains(name));
        b.put("default", name.equals(p.info.getString("default_branch")));
        b.put("web_url", p.info.getString("web_url") + "/-/tree/" + name);
        return b;
    }

    private static JSONObject tag(Project p, String name) {
        JSONObject t = new JSONObject();
        t.put("name", name);
        t.put("target", p.tags.get(name));
        t.put("commit", p.commits.get(p.tags.get(name)));
        // Tags are always reported unprotected, since the stub has no tag protection.
        t.put("protected", false);
        return t;
    }

    /**
     * Sends only X-Total-Pages; GitLab also sends X-Total, X-Page, X-Next-Page and Link headers. A
     * page past the end yields an empty list, while X-Total-Pages still reports at least 1.
     */
    private static void paged(HttpExchange ex, Map<String, String> q, List<Object> list) throws Exception {
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int per = Math.min(100, Math.max(1, Integer.parseInt(q.getOrDefault("per_page", "20"))));
        int pages = Math.max(1, (list.size() + per - 1) / per);
        List<Object> slice = list.subList(Math.min(list.size(), (page - 1) * per), Math.min(list.size(), page * per));
        ex.getResponseHeaders().set("X-Total-Pages", String.valueOf(pages));
        json(ex, 200, JSON.toJSONString(slice));
    }

    private static void error(HttpExchange ex, int status, String message) throws Exception {
        JSONObject r = new JSONObject();
        r.put("message", message);
        json(ex, status, r.toJSONString());
    }

    public static void main(String[] args) throws Exception {
        GitlabApi api = new GitlabApi(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stub-token");
        System.out.println("GitLab API stand-in on " + api.url() + "/api/v4/");
    }
}
