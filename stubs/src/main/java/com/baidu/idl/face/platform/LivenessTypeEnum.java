/* Stand-in for the Baidu face liveness SDK (com.baidu.idl.face.platform, not served): the actions a liveness check
   asks for. */
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye, Mouth, HeadLeft, HeadRight, HeadUp, HeadDown
}
