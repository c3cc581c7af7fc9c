package jp.cynevex.lib5.util;

import java.util.Vector;

/**
 * 要素の参照を保持するリスト.
 */
public class RefList<E> extends Vector<E> {
}
