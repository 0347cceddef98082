/*
 * Pairs a field name with an int field type in a mutable bean; equality, hashing and the text form
 * use both values.
 */
package com.obranex.lib.smith.log.core.jsonserialization;

/**
 * @desc 字段信息
 */
public class RegisterField {

    /** 字段名称 */
    private String fieldName;

    /** 字段类型 */
    private int fieldType;

    public String getFieldName() {
        return this.fieldName;
    }

    public int getFieldType() {
        return this.fieldType;
    }

    public void setFieldName(final String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldType(final int fieldType) {
        this.fieldType = fieldType;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RegisterField)) {
            return false;
        }
        final RegisterField other = (RegisterField) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // The int type is compared first, then the name with a null-safe equals, so two fields
        // with a null name and the same type are equal.
        if (this.getFieldType() != other.getFieldType()) {
            return false;
        }
        final Object this$fieldName = this.getFieldName();
        final Object other$fieldName = other.getFieldName();
        if (this$fieldName == null ? other$fieldName != null : !this$fieldName.equals(other$fieldName)) {
            return false;
        }
        return true;
    }

    /**
     * Accepts subclasses too; equals calls it on the other object so the result stays symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof RegisterField;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Type enters before name: fieldType 2 with a null name gives (1*59 + 2)*59 + 43 = 3642.
        result = result * PRIME + this.getFieldType();
        final Object $fieldName = this.getFieldName();
        result = result * PRIME + ($fieldName == null ? 43 : $fieldName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // An unset name prints as null and an unset type as 0.
        return "RegisterField(fieldName=" + this.getFieldName() + ", fieldType=" + this.getFieldType() + ")";
    }
}
