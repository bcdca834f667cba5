/*
 * Constant order matters, as callers compare ordinal() against EXPERT; only EXPERT and the two
 * after it carry a search depth.
 */
package com.jb.hive.ai;

public enum Level
{
    AUTOPLAY,
    BEGINNER,
    EASY,
    MEDIUM,
    DIFFICULT,
    EXPERT(3),
    EXPERT_PLUS(4),
    MASTER_PLUS(5);

    private Integer depth;


    private Level()
    {
        this(null);
    }

    public int getDepth()
    {
        return depth;
    }

    private Level(Integer depth)
    {
        this.depth = depth;
    }

}
