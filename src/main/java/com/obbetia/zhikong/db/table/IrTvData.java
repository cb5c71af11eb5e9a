package com.obbetia.zhikong.db.table;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 保存的电视遥控器（码库中的一套电视码）
 */
@Table(name = "tbl_ir_tv")
public class IrTvData
{
    @Id
    private int id;
    @Column(column = "name")
    private String name;

    public String getName()
    {
        return name;
    }
}
