// Stand-in for xUtils 2 (not served): marks the primary key field (column name: the field name).
// An int/long id is assigned by the database unless the field is also @NoAutoIncrement.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
