/*
 * Declares an empty package-private class with no members.
 */
package com.tortemex.campus.adapter;

class ViewHolder2 {
}
