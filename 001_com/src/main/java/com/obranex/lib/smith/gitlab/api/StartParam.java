/*
 * Request body for starting a pipeline: the ref plus its variable list.
 */
package com.obranex.lib.smith.gitlab.api;

import java.util.List;

class StartParam {
    public String ref;
    public List<VariableItem> variables;

    final Pipelines outer;

    StartParam(Pipelines outer) {
        this.outer = outer;
    }
}
