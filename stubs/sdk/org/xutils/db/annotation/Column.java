/*
 * Stand-in for xUtils3's @Column (org.xutils.db.annotation.Column; xUtils3 is not served): maps a
 * field to a column; the id column may be filled in by SQLite.
 */
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    boolean isId() default false;

    boolean autoGen() default true;
}
