package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Where an argument of an API call goes: location "path" fills the {name} placeholder, "query"
 * adds a query parameter and "header" a request header. An argument without it is the JSON body.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ApiParameter {
    String name();
    String location();
}
