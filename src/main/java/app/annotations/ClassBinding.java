/*
 * Runtime-retained annotation binding a type or field to the Class given in value.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注类或字段关联的具体类型
 */
@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ClassBinding {

    Class<?> value();

    // nullSafe is true unless set explicitly.
    boolean nullSafe() default true;

}
