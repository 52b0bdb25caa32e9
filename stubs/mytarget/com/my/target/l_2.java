// Stand-in for a myTarget internal callback interface (l_2) that app/listeners implements.
package com.my.target;

public class l_2 {
    public interface b_2 {
        void a(o_2 point, String failureReason);
    }
}
