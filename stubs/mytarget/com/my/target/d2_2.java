// Stand-in for a myTarget internal callback interface (d2_2) that app/listeners implements.
package com.my.target;

public class d2_2 {
    public interface a_2 {
        void a(boolean checked);
    }
}
