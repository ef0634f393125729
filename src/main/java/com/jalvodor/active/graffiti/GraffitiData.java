/*
 * Records freehand drawing strokes for an Android canvas as three parallel lists with one entry
 * per stroke: the integer points, a Path drawn through them, and a Paint. addAction opens a new
 * stroke and makes it current, then startPoint followed by addPoint calls extend that stroke's
 * points and Path together. undo drops the last stroke, and clear empties everything. jsonLoad and
 * jsonSave convert the strokes to and from JSON, keeping only points, colors and widths, and
 * rebuild each Path from its points on load.
 */
package com.jalvodor.active.graffiti;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.jalvodor.active.config.AppConst;
import com.jalvodor.data.Datum;
import com.jalvodor.data.JsonList;
import com.jalvodor.data.JsonMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GraffitiData extends Datum implements Serializable
{
	private static final long serialVersionUID = -8530264761034502220L;
	
	private final String KEY_ACTION_INDEX="action_index";
	private final String KEY_POINT_X="X";
	private final String KEY_POINT_Y="Y";
	private final String KEY_DRAWING_POINTS="drawing_points";
	private final String KEY_POINTS_LIST="points_list";
	private final String KEY_PAINT_LIST="paint_list";
	private final String KEY_PAINT_COLOR="paint_color";
	private final String KEY_PAINT_WIDTH="paint_width";

	/**
	 * Index of the current stroke, with -1 meaning no stroke yet; addAction raises it and undo
	 * lowers it.
	 */
	private int m_nActionIndex=-1;
	private Path m_Path=new Path();
	/**
	 * Entry i of the path, paint and points lists all belong to stroke i, so every change adds or
	 * removes at the same position in all three.
	 */
	private List<Path> m_PathList=new ArrayList<Path>();
	private List<Paint> m_PaintList=new ArrayList<Paint>();
	private List<Point> m_DrawingPoints=new ArrayList<Point>();
	private List<List<Point>> m_PointsList=new ArrayList<List<Point>>();
	
	public GraffitiData(){}
	/**
	 * The identity checks matter: they let the copy's later addPoint calls grow the stroke stored
	 * in its own lists, just as in the source.
	 */
	public GraffitiData(int nActionIndex,Path path,List<Path> PathList,List<Paint> PaintList,List<Point> points,List<List<Point>> pointsList)
	{
		m_nActionIndex=nActionIndex;
		m_Path=new Path(path);
		m_DrawingPoints=new ArrayList<Point>(points);
		// Each stroke's points and path are copied, the current ones as the copy's own current.
		m_PointsList=new ArrayList<List<Point>>();
		for(List<Point> item:pointsList)
			m_PointsList.add(item==points?m_DrawingPoints:new ArrayList<Point>(item));
		m_PathList=new ArrayList<Path>();
		for(Path item:PathList)
			m_PathList.add(item==path?m_Path:new Path(item));
		m_PaintList=new ArrayList<Paint>(PaintList);
	}
	/**
	 * jsonSave keeps only color and width, so style, join and cap come from here both for new
	 * strokes and for strokes restored by jsonLoad.
	 */
	private Paint createPaint(int color,float width)
	{
		Paint paint=new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setColor(color);
		paint.setStrokeWidth(width);
		
		return paint;
	}
	/**
	 * Replaces the current points and Path with fresh objects that are also appended to the lists,
	 * so later point calls update the stored stroke in place.
	 */
	public void addAction(int color,float width)
	{
		m_nActionIndex++;
		
		m_DrawingPoints=new ArrayList<Point>();
		m_PointsList.add(m_DrawingPoints);
		
		m_Path=new Path();
		m_PathList.add(m_Path);
		
		Paint paint=createPaint(color,width);
		m_PaintList.add(paint);
	}
	/**
	 * Coordinates are truncated to int for the point list while the Path keeps the float values,
	 * so 10.7 is stored as 10 but drawn at 10.7.
	 */
	public void startPoint(float x,float y)
	{
		m_DrawingPoints.add(new Point((int)x,(int)y));
		m_Path.moveTo(x,y);
	}
	public void addPoint(float x,float y)
	{
		m_DrawingPoints.add(new Point((int)x,(int)y));
		m_Path.lineTo(x,y);
	}
	public int actionCount(){return m_PathList.size();}
	public int paintCount(){return m_PaintList.size();}
	public Path getPath(int nAction)
	{
		return (m_PathList!=null && nAction>=0 && nAction < m_PathList.size())?m_PathList.get(nAction):null;
	}
	public Paint getPaint(int nAction)
	{
		return (m_PaintList!=null && nAction>=0 && nAction<m_PaintList.size())?m_PaintList.get(nAction):null;
	}
	/**
	 * Paint of the current stroke, found through the action index rather than the last list entry;
	 * returns null while the index is -1.
	 */
	public Paint getPaint()
	{
		return (m_PaintList!=null && m_nActionIndex>=0 && m_nActionIndex<m_PaintList.size())?m_PaintList.get(m_nActionIndex):null;
	}
	/**
	 * Returns the live list itself, so later point calls and clear show up in the caller's
	 * reference.
	 */
	public List<Point> getDrawPath()
	{
		return m_DrawingPoints;
	}
	public void undo()
	{
		int nCount=m_PathList.size();
		if(nCount==0)
			m_nActionIndex=-1;
		else
		{
			// Example: with three strokes and index 2, the entries at position 2 are removed and
			// the index becomes 1.
			--m_nActionIndex;
			--nCount;
			if(nCount<m_PathList.size())
				m_PathList.remove(nCount);
			if(nCount<m_PaintList.size())
				m_PaintList.remove(nCount);
			if(nCount<m_PointsList.size())
				m_PointsList.remove(nCount);
		}
	}
	/**
	 * After this the points, path and paint lists are all empty.
	 */
	public void clear()
	{
		m_nActionIndex=-1;
		// The list is emptied in place instead of replaced, so a list obtained from getDrawPath
		// also ends up empty.
		m_DrawingPoints.clear();
		m_PointsList.clear();
		
		m_Path=new Path();
		m_PathList.clear();
		
		m_PaintList.clear();
	}
	@Override
	protected void jsonLoad(String strJson,JsonMap jsonMap) throws Exception
	{
		// Falls back to 0 when the key gives nothing, which would make stroke 0 current.
		m_nActionIndex=jsonMap.getNumber(KEY_ACTION_INDEX,0).intValue();

		m_PaintList=new ArrayList<Paint>();
		JsonList paints=jsonMap.getList(KEY_PAINT_LIST,new JsonList());
		int nCount=paints.size();
		int nIndex;
		for(nIndex=0;nIndex<nCount;nIndex++)
		{
			JsonMap map=paints.getMap(nIndex);
			int color=map.getNumber(KEY_PAINT_COLOR,Color.BLACK).intValue();
			// Paint entries without a color or width get black and the normal pen width.
			float width=map.getNumber(KEY_PAINT_WIDTH,AppConst.GraffitiConfig.PEN_WIDTH_NORMAL).floatValue();
			
			Paint paint=createPaint(color,width);
			m_PaintList.add(paint);
		}
		
		m_Path=new Path();
		m_DrawingPoints=new ArrayList<Point>();
		JsonList points=jsonMap.getList(KEY_DRAWING_POINTS,new JsonList());
		nCount=points.size();
		for(nIndex=0;nIndex<nCount;nIndex++)
		{
			JsonMap map=points.getMap(nIndex);
			int x=map.getNumber(KEY_POINT_X,0).intValue();
			int y=map.getNumber(KEY_POINT_Y,0).intValue();
			
			Point point=new Point(x,y);
			m_DrawingPoints.add(point);
			
			// The first point starts the Path and each later one adds a line, as startPoint and
			// addPoint do while drawing.
			if(nIndex==0) m_Path.moveTo(x,y);
			else m_Path.lineTo(x,y);
		}
		
		// These rebuilt lists are separate objects from the current points list loaded above.
		m_PathList=new ArrayList<Path>();
		m_PointsList=new ArrayList<List<Point>>();
		JsonList pointsList=jsonMap.getList(KEY_POINTS_LIST,new JsonList());
		nCount=pointsList.size();
		for(nIndex=0;nIndex<nCount;nIndex++)
		{
			Path path=new Path();
			List<Point> pointsItem=new ArrayList<Point>();
			JsonList list=pointsList.getList(nIndex);
			int nSize=list.size();
			for(int nIt=0;nIt<nSize;nIt++)
			{
				JsonMap map=list.getMap(nIt);
				int x=map.getNumber(KEY_POINT_X,0).intValue();
				int y=map.getNumber(KEY_POINT_Y,0).intValue();
				
				Point point=new Point(x,y);
				pointsItem.add(point);
				
				if(nIt==0) path.moveTo(x, y);
				else path.lineTo(x, y);
			}
			m_PathList.add(path);
			m_PointsList.add(pointsItem);
		}
	}
	@Override
	protected void jsonSave(String strJson,JsonMap jsonMap) 
	{
		// Paths are not written; jsonLoad rebuilds them from the point lists.
		jsonMap.setNumber(KEY_ACTION_INDEX,m_nActionIndex);
		
		JsonList paints = new JsonList();
		int nCount=m_PaintList.size();
		int nIndex;
		for(nIndex=0;nIndex<nCount;nIndex++)
		{
			Paint paint=m_PaintList.get(nIndex);
			JsonMap map=new JsonMap();
			map.setNumber(KEY_PAINT_COLOR,paint.getColor());
			map.setNumber(KEY_PAINT_WIDTH,paint.getStrokeWidth());
			paints.addMap(map);
		}
		jsonMap.setList(KEY_PAINT_LIST,paints);
		
		// The current points are written separately from the full stroke list below, so the last
		// stroke's points can appear twice.
		JsonList points=new JsonList();
		nCount=m_DrawingPoints.size();
		for(nIndex=0;nIndex<nCount;nIndex++)
		{
			Point point=m_DrawingPoints.get(nIndex);
			JsonMap map=new JsonMap();
			map.setNumber(KEY_POINT_X,point.x);
			map.setNumber(KEY_POINT_Y,point.y);
			points.addMap(map);
		}
		jsonMap.setList(KEY_DRAWING_POINTS,points);
		
		// Each stroke becomes its own nested list, keeping stroke order, which lines up with the
		// paint list by index.
		JsonList pointsList = new JsonList();
		nCount=m_PointsList.size();
		for(nIndex=0;nIndex<nCount;nIndex++)
		{
			List<Point> pointsItem=m_PointsList.get(nIndex);
			JsonList list=new JsonList();
			
			int nSize=pointsItem.size();
			for(int nIt=0;nIt<nSize;nIt++)
			{
				Point point=pointsItem.get(nIt);
				JsonMap map=new JsonMap();
				map.setNumber(KEY_POINT_X,point.x);
				map.setNumber(KEY_POINT_Y,point.y);
				list.addMap(map);
			}
			pointsList.addList(list);
		}
		jsonMap.setList(KEY_POINTS_LIST,pointsList);
	}
	
	@Override
	public GraffitiData clone()
	{
		// The copy gets its own lists, points and paths; only the paints, never changed once
		// made, are the same objects as in this instance.
		return new GraffitiData(m_nActionIndex,m_Path,m_PathList,m_PaintList,m_DrawingPoints,m_PointsList);
	}
}
