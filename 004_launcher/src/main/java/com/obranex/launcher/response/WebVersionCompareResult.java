/*
 * Holds a nullable Boolean result and two nullable version strings, with getters, setters,
 * value-based equality and a readable string form. Code outside this package creates instances
 * through builder(), whose build() hands all three collected values to the package-private
 * constructor.
 */
package com.obranex.launcher.response;

public class WebVersionCompareResult {
    private Boolean result;
    private String WebEditorVersion;
    private String WebGameVersion;

    /**
     * Package-private, so other packages cannot call it directly and must go through the builder.
     */
    WebVersionCompareResult(final Boolean result, final String WebEditorVersion, final String WebGameVersion) {
        this.result = result;
        this.WebEditorVersion = WebEditorVersion;
        this.WebGameVersion = WebGameVersion;
    }

    public static WebVersionCompareResultBuilder builder() {
        return new WebVersionCompareResultBuilder();
    }

    public Boolean getResult() {
        return this.result;
    }

    public String getWebEditorVersion() {
        return this.WebEditorVersion;
    }

    public String getWebGameVersion() {
        return this.WebGameVersion;
    }

    public void setResult(final Boolean result) {
        this.result = result;
    }

    public void setWebEditorVersion(final String WebEditorVersion) {
        this.WebEditorVersion = WebEditorVersion;
    }

    public void setWebGameVersion(final String WebGameVersion) {
        this.WebGameVersion = WebGameVersion;
    }

    /**
     * Two instances are equal when all three fields are equal, with null matching only null;
     * asking the other side's canEqual lets a subclass that overrides it refuse equality, which
     * keeps the relation symmetric.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof WebVersionCompareResult)) return false;
        final WebVersionCompareResult other = (WebVersionCompareResult) o;
        if (!other.canEqual(this)) return false;
        final Object this$result = this.getResult();
        final Object other$result = other.getResult();
        if (this$result == null ? other$result != null : !this$result.equals(other$result)) return false;
        final Object this$WebEditorVersion = this.getWebEditorVersion();
        final Object other$WebEditorVersion = other.getWebEditorVersion();
        if (this$WebEditorVersion == null ? other$WebEditorVersion != null : !this$WebEditorVersion.equals(other$WebEditorVersion))
            return false;
        final Object this$WebGameVersion = this.getWebGameVersion();
        final Object other$WebGameVersion = other.getWebGameVersion();
        if (this$WebGameVersion == null ? other$WebGameVersion != null : !this$WebGameVersion.equals(other$WebGameVersion))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof WebVersionCompareResult;
    }

    /**
     * Folds the three fields in declaration order with multiplier 59, using 43 for a null field;
     * with all three null the result is ((1*59+43)*59+43)*59+43 = 357642. Equal objects hash the
     * same because equals compares the same three fields.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $result = this.getResult();
        result = result * PRIME + ($result == null ? 43 : $result.hashCode());
        final Object $WebEditorVersion = this.getWebEditorVersion();
        result = result * PRIME + ($WebEditorVersion == null ? 43 : $WebEditorVersion.hashCode());
        final Object $WebGameVersion = this.getWebGameVersion();
        result = result * PRIME + ($WebGameVersion == null ? 43 : $WebGameVersion.hashCode());
        return result;
    }

    public String toString() {
        return "WebVersionCompareResult(result=" + this.getResult() + ", WebEditorVersion=" + this.getWebEditorVersion() + ", WebGameVersion=" + this.getWebGameVersion() + ")";
    }

    /**
     * Mutable collector for the three values; any value never set stays null in the built object,
     * and each build() call makes a new instance from the values held at that moment.
     */
    public static class WebVersionCompareResultBuilder {
        private Boolean result;
        private String WebEditorVersion;
        private String WebGameVersion;

        WebVersionCompareResultBuilder() {
        }

        public WebVersionCompareResultBuilder result(final Boolean result) {
            this.result = result;
            return this;
        }

        /**
         * Builder method names keep the fields' upper-case first letter, so callers write
         * WebEditorVersion(...) and WebGameVersion(...) exactly as named.
         */
        public WebVersionCompareResultBuilder WebEditorVersion(final String WebEditorVersion) {
            this.WebEditorVersion = WebEditorVersion;
            return this;
        }

        public WebVersionCompareResultBuilder WebGameVersion(final String WebGameVersion) {
            this.WebGameVersion = WebGameVersion;
            return this;
        }

        public WebVersionCompareResult build() {
            return new WebVersionCompareResult(this.result, this.WebEditorVersion, this.WebGameVersion);
        }

        public String toString() {
            return "WebVersionCompareResult.WebVersionCompareResultBuilder(result=" + this.result + ", WebEditorVersion=" + this.WebEditorVersion + ", WebGameVersion=" + this.WebGameVersion + ")";
        }
    }
}
