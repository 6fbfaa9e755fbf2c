/*
 * Stand-in for xUtils3's @Table (org.xutils.db.annotation.Table; xUtils3 is not served): names
 * the SQLite table a model class is stored in.
 */
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();
}
