/*
 * Empty interface that declares no methods and serves only as a shared marker type.
 */
package com.valdedex.blastnote.data.doodleobject;

public interface DoodleObject {
}
