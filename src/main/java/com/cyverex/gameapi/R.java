package com.cyverex.gameapi;

/*****************************************************************
 * R.java
 *
 * resource class
 ******************************************************************/

public final class R

{

    public static final class drawable {

        public static final int ic_launcher = 0x7f020032;

        public static final int sample_yuanbao = 0x7f020035;
        public static final int com_ray_close = 0x7f020000;

        //这里要检查你的R文件对应是否存在这些资源
        //当你启动Android调试机上会出现错误 Resource not found问题，请检查你的整个项目。
        public static final int zhichi_icon = 0x7f020036;
        public static final int zhichi_small_icon = 0x7f020037;

    }

    public static final class style {

        public static final int RayAppBaseTheme = 0x7f050003;

    }
    public static final class string {

        public static final int app_name = 0x7f060010;

    }
}
