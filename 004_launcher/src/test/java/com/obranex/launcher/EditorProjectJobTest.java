/*
 * Exercises the launcher's /editor/project endpoints over HTTP and checks both the JSON answers
 * and the folders left on disk. The helpers build project folders holding a small JSON project
 * file, wrap paths in request bodies and post them to the endpoint named by the action. The first
 * test is one sequence whose steps depend on each other: list stores what it finds, and the later
 * update, tagdelete, import and delete calls act on those stored records. The second test covers
 * plain folders, refused updates and projects whose file was removed. Each test gets its own
 * temporary root, and list is only asked about that root.
 */
package com.obranex.launcher;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Editor projects: folders holding a *.project (single scene) or *.projectassembly (multi scene) file.
 */
class EditorProjectJobTest extends HostProgramTestSupport {

    @TempDir
    Path root;

    @Test
    void projectsAreFoundCheckedMovedHiddenImportedDeletedAndCreated() throws Exception {
        // The version written here is what list reports for the project, so alpha shows as "alpha
        // 0.31".
        Path alpha = project(root.resolve("alpha"), "alpha.project", "0.31");
        // beta/scene1 holds a .project file and getParent returns beta, which then gets a
        // .projectassembly file. list must therefore report beta itself, with version 0.30 taken
        // from its scene, and not scene1.
        Path beta = project(root.resolve("beta").resolve("scene1"), "scene1.project", "0.30").getParent();
        Files.write(beta.resolve("beta.projectassembly"), "{}".getBytes(StandardCharsets.UTF_8));
        // notes holds no project file and must not appear in the list.
        Files.createDirectories(root.resolve("notes"));

        // list scans the folders it is given and stores the projects it finds (not the scenes inside one)
        JSONArray listed = list(root);
        // Name and version are joined so that one assertion checks both fields of each listed
        // project, and the order of the list is not relied on.
        assertThat(listed.stream().map(p -> ((JSONObject) p).getString("name") + " " + ((JSONObject) p).getString("version")))
                .containsExactlyInAnyOrder("alpha 0.31", "beta 0.30");

        // check classifies a folder and, for a project, returns its record under editorProject.
        JSONObject check = call("check", path(alpha)).getJSONObject("data");
        assertThat(check.getString("type")).isEqualTo("SINGLE_SCENE_PROJECT");
        assertThat(check.getJSONObject("editorProject").getString("path")).isEqualTo(alpha.toString());
        assertThat(call("check", path(beta)).getJSONObject("data").getString("type")).isEqualTo("MULTI_SCENE_PROJECT");

        // update moves the folder, then the record
        Path gamma = root.resolve("gamma");
        // The name is put into the same object as the target path, so the target carries both the
        // new path and the new name.
        JSONObject moved = call("update", new JSONObject().fluentPut("original", path(alpha))
                .fluentPut("target", path(gamma).fluentPut("name", "gamma"))).getJSONObject("data");
        assertThat(moved.getString("path")).isEqualTo(gamma.toString());
        assertThat(gamma.resolve("alpha.project")).exists();
        assertThat(alpha).doesNotExist();

        // tagdelete hides a project from the list, import shows it again
        assertThat(call("tagdelete", path(beta)).getJSONObject("data").getString("name")).isEqualTo("beta");
        // After tagdelete only gamma is listed, even though beta's folder is still on disk.
        assertThat(paths(list(root))).containsExactly(gamma.toString());
        // import rescans dir. total holds the projects found, and failure holds those that could
        // not be imported, which is empty here.
        JSONObject imported = call("import", new JSONObject().fluentPut("dir", root.toString())).getJSONObject("data");
        assertThat(paths(imported.getJSONArray("total"))).contains(gamma.toString(), beta.toString());
        assertThat(imported.getJSONArray("failure")).isEmpty();

        // delete removes the folder
        assertThat(call("delete", path(gamma)).getInteger("code")).isEqualTo(200);
        // The folder goes away after the 200 answer, so the test polls until gamma is gone, for up
        // to 15 s in await.
        await(() -> !Files.exists(gamma));
        assertThat(paths(list(root))).containsExactly(beta.toString());

        // create stores a project no listed folder holds directly; list then finds it
        Path epsilon = project(root.resolve("more").resolve("epsilon"), "epsilon.project", "0.32");
        JSONObject created = call("create", path(epsilon).fluentPut("name", "epsilon")).getJSONObject("data");
        assertThat(created.getString("path")).isEqualTo(epsilon.toString());
        assertThat(created.getString("name")).isEqualTo("epsilon");
        // A list of root returns stored records as well as folders found directly in root, which
        // is why epsilon appears next to beta.
        assertThat(paths(list(root))).containsExactlyInAnyOrder(beta.toString(), epsilon.toString());
    }

    @Test
    void foldersThatAreNoProjects() throws Exception {
        Path delta = project(root.resolve("delta"), "delta.project", "0.29");
        Path notes = Files.createDirectories(root.resolve("notes"));
        Path gone = root.resolve("gone");

        // A folder with no project file is NOT_PROJECT and comes back with a null editorProject.
        JSONObject check = call("check", path(notes)).getJSONObject("data");
        assertThat(check.getString("type")).isEqualTo("NOT_PROJECT");
        assertThat(check.getJSONObject("editorProject")).isNull();

        // a folder never imported cannot be updated; a stored one cannot be moved onto an existing folder
        JSONObject unknown = call("update", new JSONObject().fluentPut("original", path(notes)).fluentPut("target", path(gone)));
        // Errors come back in the JSON body as code 500 with a message. Here notes was never
        // stored.
        assertThat(unknown.getInteger("code")).isEqualTo(500);
        assertThat(unknown.getString("message")).isEqualTo("database not found");
        // The refused update changed nothing, and delta is still the only listed project.
        assertThat(paths(list(root))).containsExactly(delta.toString());
        // delta is stored, but its target notes already exists, so the move is refused and delta's
        // file stays where it was.
        JSONObject onto = call("update", new JSONObject().fluentPut("original", path(delta)).fluentPut("target", path(notes)));
        assertThat(onto.getString("message")).isEqualTo("Move path error");
        assertThat(delta.resolve("delta.project")).exists();

        // a stored project whose folder no longer holds a project file leaves the list
        Files.delete(delta.resolve("delta.project"));
        // list drops a stored record once its folder has no project file, and check then
        // classifies the folder as NOT_PROJECT.
        assertThat(paths(list(root))).doesNotContain(delta.toString());
        assertThat(call("check", path(delta)).getJSONObject("data").getString("type")).isEqualTo("NOT_PROJECT");
    }

    /**
     * Creates dir with its parents and writes a JSON file whose ProjectName is the folder's own
     * name and whose EditorVersion is the given one. It returns dir so that callers can resolve
     * further paths from it.
     */
    private static Path project(Path dir, String file, String editorVersion) throws Exception {
        Files.createDirectories(dir);
        Files.write(dir.resolve(file), new JSONObject().fluentPut("ProjectName", dir.getFileName().toString())
                .fluentPut("EditorVersion", editorVersion).toJSONString().getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    private static JSONObject path(Path path) {
        return new JSONObject().fluentPut("path", path.toString());
    }

    /**
     * Posts the body as JSON to /editor/project/<action> and returns the whole answer, with code,
     * message and data, so callers can check failures too.
     */
    private static JSONObject call(String action, JSONObject body) throws Exception {
        return postJson("/editor/project/" + action, body.toJSONString());
    }

    /**
     * Fails the test unless code is 200, so callers receive the data array directly.
     */
    private static JSONArray list(Path dir) throws Exception {
        JSONObject answer = call("list", new JSONObject().fluentPut("dirs", new JSONArray().fluentAdd(dir.toString())));
        assertThat(answer.getInteger("code")).isEqualTo(200);
        return answer.getJSONArray("data");
    }

    /**
     * Reduces project records to their path strings for order-free or exact comparisons.
     */
    private static List<String> paths(JSONArray projects) {
        return projects.stream().map(p -> ((JSONObject) p).getString("path")).collect(Collectors.toList());
    }
}
