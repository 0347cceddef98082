/*
 * Queries GitLab groups: finding one by name, reading a group, listing its members, its direct or
 * nested subgroups, and its projects. Lists go through the inherited pages helper. rawListMembers
 * and details run a single execute and return the Response. subAll builds the whole subgroup tree
 * by calling sub recursively, one paged request per group, and collects the groups into an
 * insertion-ordered set.
 */
package com.obranex.lib.smith.gitlab.api;

import com.obranex.lib.smith.gitlab.GitlabClient;
import com.obranex.lib.smith.gitlab.dto.GroupInfo;
import com.obranex.lib.smith.gitlab.dto.MemberInfo;
import com.obranex.lib.smith.gitlab.dto.ProjectInfo;
import com.obranex.lib.smith.net.Response;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestParam;
import com.obranex.lib.smith.net.annotations.ResponseHandle;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Gitlab Groups
 */
public class Groups extends GitlabClient {
    /**
     * 搜索Group信息
     */
    public GroupInfo search(String name) {
        // Null or blank input returns null with no request made.
        if (name == null || name.trim().length() == 0) {
            return null;
        }

        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {
            @RequestParam
            public final String search = name;

            @Override
            protected String urlPath() {
                return "groups";
            }
        }

        List<GroupInfo> groups = pages(new API(), GroupInfo.class);
        // The search may return several groups, but only an exact name match, ignoring case, is
        // returned. Searching "dev" returns a group named "DEV" but not "devops", and null when
        // none match.
        for (GroupInfo info : groups) {
            if (name.equalsIgnoreCase(info.name)) {
                return info;
            }
        }
        return null;
    }


    public Collection<GroupInfo> sub(int root) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {
            @Override
            protected String urlPath() {
                return String.format("groups/%d/subgroups", root);
            }
        }

        return pages(new API(), GroupInfo.class);
    }

    public Response rawListMembers(int groupId) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {
            @Override
            protected String urlPath() {
                // %s formats the int the same way %d would here.
                return String.format("groups/%s/members/all", groupId);
            }
        }

        // Unlike listMembers, this runs the paged request once through execute rather than through
        // pages and leaves the parsing to the caller.
        return new API().execute();
    }

    public GroupInfo get(int groupId) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {

            @Override
            protected String urlPath() {
                return String.format("groups/%d", groupId);
            }

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            GroupInfo on(GroupInfo info) {
                return info;
            }
        }

        // The SUCCEEDED handler hands back the parsed GroupInfo, which result(...).first()
        // unwraps.
        return new API().execute().result(GroupInfo.class).first();
    }

    /**
     * 获取组详情信息
     * @param groupId GroupID
     * @return 返回结果
     */
    public Response details(int groupId) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {
            @Override
            protected String urlPath() {
                return String.format("groups/%d", groupId);
            }
        }

        // Same URL as get, but the Response is returned unparsed.
        return new API().execute();
    }

    public Collection<MemberInfo> listMembers(int groupId) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {

            @Override
            protected String urlPath() {
                return String.format("groups/%d/members/all", groupId);
            }
        }

        return pages(new API(), MemberInfo.class);
    }

    public Collection<GroupInfo> subAll(int root) {
        // LinkedHashSet keeps discovery order and drops groups that GroupInfo's equals counts as
        // repeats.
        Set<GroupInfo> result = new LinkedHashSet<>();
        subAll(root, result);
        return result;
    }

    /**
     * Depth-first: each subgroup is added before its own subgroups are fetched. For root 1 with
     * child 2 and grandchild 3, the set reads 2, 3. Recursion ends at groups whose sub list is
     * empty.
     */
    private void subAll(int root, Collection<GroupInfo> result) {
        for (GroupInfo info : sub(root)) {
            result.add(info);
            subAll(info.id, result);
        }
    }

    public List<ProjectInfo> projects(int group) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {
            @Override
            protected String urlPath() {
                return String.format("groups/%d/projects", group);
            }
        }

        return pages(new API(), ProjectInfo.class);
    }

    public List<ProjectInfo> projects(int group, boolean include_subgroups) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {
            @RequestParam("include_subgroups")
            public final boolean include = include_subgroups;

            @Override
            protected String urlPath() {
                return String.format("groups/%d/projects", group);
            }
        }

        return pages(new API(), ProjectInfo.class);
    }

    public Set<ProjectInfo> projectsAll(int group) {
        // Copies the list into an insertion-ordered set, dropping entries that are equal under
        // ProjectInfo's equals.
        return new LinkedHashSet<>(projects(group, true));
    }
}
