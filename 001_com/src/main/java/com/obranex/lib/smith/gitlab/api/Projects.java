/*
 * Wraps project endpoints of the GitLab API. Each method declares a local API class whose urlPath
 * and annotated fields describe one request. It then either runs that request once with execute()
 * or hands it to pages() together with the element type. Methods named raw return that Response
 * unparsed, and info returns the first ProjectInfo taken from the result. get only forwards to
 * info, taking either an int id or a numeric string.
 */
package com.obranex.lib.smith.gitlab.api;

import com.obranex.lib.smith.gitlab.GitlabClient;
import com.obranex.lib.smith.gitlab.dto.MemberInfo;
import com.obranex.lib.smith.gitlab.dto.ProjectInfo;
import com.obranex.lib.smith.gitlab.dto.UserInfo;
import com.obranex.lib.smith.net.Response;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestParam;
import com.obranex.lib.smith.net.annotations.ResponseHandle;

import java.util.Collection;
import java.util.Locale;

public class Projects extends GitlabClient {

    /**
     * Returns the first project whose name equals the given name, either exactly or ignoring case,
     * or null if none does. Results of the search request are checked again here, so only a
     * whole-name match is returned.
     */
    public ProjectInfo search(final String name, final boolean ignoreCase) {
        // Blank input is rejected before any request is made: "  " trims to length 0 and yields
        // null.
        if ((name == null) || (name.trim().length() == 0)) return null;

        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {

            public final @RequestParam String search = name;

            @Override
            protected String urlPath() {
                return "projects";
            }
        }

        for (ProjectInfo project : pages(new API(), ProjectInfo.class)) {
            if (ignoreCase) {
                // Both sides are lowered with Locale.ROOT so the match does not depend on the
                // default locale; for example "Core" matches a project named "CORE".
                if (name.toLowerCase(Locale.ROOT).equals(project.name.toLowerCase(Locale.ROOT))) return project;
            }
            else {
                if (name.equals(project.name)) return project;
            }
        }

        return null;
    }

    /**
     * Fetches one project by numeric id with a single request and returns the first ProjectInfo
     * from its parsed result.
     */
    public ProjectInfo info(int project) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends Base {

            @Override
            protected String urlPath() {
                return String.format("projects/%d", project);
            }

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            ProjectInfo on(ProjectInfo body) {
                return body;
            }
        }

        return new API().execute().result(ProjectInfo.class).first();
    }

    /**
     * Same request as info(int), plus the flag held in field s, which goes out under the name
     * "statistics" given in the annotation.
     */
    public ProjectInfo info(int project, boolean statistics) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends Base {
            public final @RequestParam("statistics") boolean s = statistics;

            @Override
            protected String urlPath() {
                return String.format("projects/%d", project);
            }

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            ProjectInfo on(ProjectInfo body) {
                return body;
            }
        }

        return new API().execute().result(ProjectInfo.class).first();
    }

    /**
     * Returns the Response of the project request without parsing, so status and body handling
     * fall to the caller.
     */
    public Response rawInfo(int project) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends Base {

            @Override
            protected String urlPath() {
                return String.format("projects/%d", project);
            }
        }

        return new API().execute();
    }

    public Response rawInfo(int project, boolean statistics) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends Base {
            public final @RequestParam("statistics") boolean s = statistics;

            @Override
            protected String urlPath() {
                return String.format("projects/%d", project);
            }
        }

        return new API().execute();
    }

    /**
     * Builds the paged members request but calls execute() once instead of pages(), so the caller
     * gets only that single Response.
     */
    public Response rawListMembers(int projectId) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {

            @Override
            protected String urlPath() {
                return String.format("projects/%d/members", projectId);
            }
        }

        return new API().execute();
    }

    public Collection<MemberInfo> listMembers(int projectId) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {

            @Override
            protected String urlPath() {
                return String.format("projects/%d/members", projectId);
            }
        }

        return pages(new API(), MemberInfo.class);
    }

    /**
     * Same as listMembers except that the path ends in members/all.
     */
    public Collection<MemberInfo> listAllMembers(int projectId) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {

            @Override
            protected String urlPath() {
                return String.format("projects/%d/members/all", projectId);
            }
        }

        return pages(new API(), MemberInfo.class);
    }

    public ProjectInfo get(int projectId) {
        return info(projectId);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, blank or non-numeric ids such as
     * "group/app"; only strings like "42" reach info.
     */
    public ProjectInfo get(String projectId) {
        return info(Integer.parseInt(projectId));
    }

    /**
     * Pages through the project's users and sends userName as the search parameter; the overload
     * below leaves that parameter out.
     */
    public Collection<UserInfo> listUsers(int projectId, String userName) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {

            public final @RequestParam(value = "search") String user = userName;

            @Override
            protected String urlPath() {
                return String.format("projects/%d/users", projectId);
            }
        }

        return pages(new API(), UserInfo.class);
    }

    public Collection<UserInfo> listUsers(int projectId) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {

            @Override
            protected String urlPath() {
                return String.format("projects/%d/users", projectId);
            }
        }

        return pages(new API(), UserInfo.class);
    }
}
