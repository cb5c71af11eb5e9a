/*
 * xUtils database row in table tbl_ir_tv for one saved TV remote: its name, the code group's index
 * in the code library, and its position among the brand's groups.
 */
package com.obbetia.zhikong.db.table;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 保存的电视遥控器（码库中的一套电视码）: codeIndex 为码组在码库中的序号, index 为它在品牌码组中的位置
 */
@Table(name = "tbl_ir_tv")
public class IrTvData implements Serializable
{
    @Id
    private int id;
    @Column(column = "name")
    private String name;
    @Column(column = "codeIndex")
    private int codeIndex;
    /**
     * The field index is stored in the column posIndex, so queries must filter on posIndex.
     */
    @Column(column = "posIndex")
    private int index;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getCodeIndex()
    {
        return codeIndex;
    }

    public void setCodeIndex(int codeIndex)
    {
        this.codeIndex = codeIndex;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }
}
