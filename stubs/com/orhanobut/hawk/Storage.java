// Stand-in for Hawk 1.x (com.orhanobut:hawk) storage handle.
package com.orhanobut.hawk;

public interface Storage {
}
