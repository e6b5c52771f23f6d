/*
 * Fixes this build's project variant. The four flag methods are hard-coded to an Ischool teacher
 * build, and the integer codes distinguish the Ischool and NJ student and teacher variants.
 */
package com.welnoto.swipe.util;

/**
 * 用于设置当前项目的版本，包括：
 * 1、Ischool教师端版本
 * 2、Ischool学生端版本
 * 3、NJ教师端版本
 * 4、NJ学生端版本
 */

public class ProjectVersion {

    public static final int PROJECT_VERSION_ISCHOOL_STUDENT = 1;
    public static final int PROJECT_VERSION_ISCHOOL_TEACHER = 0;
    public static final int PROJECT_VERSION_NJ_STUDENT = 101;
    public static final int PROJECT_VERSION_NJ_TEACHER = 100;


    public static boolean isIschool() {
        return true;
    }

    public static boolean isNj() {
        return false;
    }

    public static boolean isTeacher() {
        return true;
    }

    public static boolean isStudent() {
        return false;
    }

}
