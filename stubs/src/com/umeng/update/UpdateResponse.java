/*
 * Stand-in for the Umeng update SDK: the description of an available update. The stand-in
 * UmengUpdateAgent never finds an update, so none is ever built.
 */
package com.umeng.update;

public class UpdateResponse {
}
