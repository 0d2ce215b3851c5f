/* Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow, not served): converts a model field value to its database value and back. */
package com.raizlabs.android.dbflow.converter;

public abstract class TypeConverter<DataClass, ModelClass> {

    public abstract DataClass getDBValue(ModelClass model);

    public abstract ModelClass getModelValue(DataClass data);
}
