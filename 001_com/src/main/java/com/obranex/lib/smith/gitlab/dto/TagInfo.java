package com.obranex.lib.smith.gitlab.dto;

import com.alibaba.fastjson.JSONArray;

/**
 * A repository tag; the sample above shows the response shape.
 */
public class TagInfo {
    /*
    [
        {
            "commit": {
                "id": "8a037ef87bc477d2df05523da1eb1bbf3eac5bf7",
                "short_id": "8a037ef",
                "title": "add sample file #2",
                "parent_ids": [
                    "232131bd768886a8584443046b80cae86ec89236"
                ],
                "message": "add sample file #2",
                "authored_date": "2021-11-10T11:23:37.000+08:00",
                "committed_date": "2021-11-10T11:23:37.000+08:00",
                "created_at": "2021-11-10T11:23:37.000+08:00"
            },
            "release": null,
            "name": "ver-#2",
            "message": null,
            "target": "8a037ef87bc477d2df05523da1eb1bbf3eac5bf7",
            "protected": false
        }
    ]
     */
    public static class Commit {
        public String id;
        public String shortId;
        public String title;
        /**
         * Kept as a raw JSON array instead of a list of strings.
         */
        public JSONArray parentIds;
        public String createdAt;
        public String authorName;
        public String authorEmail;
    }

    public Commit commit;
    public String name;
    public String target;
}
