package util.text;

import java.lang.reflect.Field;

import org.jetbrains.annotations.NotNull;

/**
 * A <code class=""><b>StringReflection</b></code> allows to substitute by reflection some Stringified Objects by
 * another one.
 */
public interface StringReflection {

  /** this reflects by external description of non-stringified objects.
    * The goals:
    *   1) a reflection of these is possible and
    *   2) the resulting description has width<< width of the object itself
    */
   @NotNull Object getReflection (@NotNull Field field);

}
