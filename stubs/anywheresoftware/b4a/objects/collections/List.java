package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;

/** Stand-in for Basic4Android's List: wraps a java.util.List. */
public class List extends AbsObjectWrapper<java.util.List<Object>> {
}
