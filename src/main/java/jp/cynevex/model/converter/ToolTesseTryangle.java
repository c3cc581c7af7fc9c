/*
 * Triangulates a planar 3D polygon in three steps: project the vertices onto a 2D basis in the
 * polygon's plane, split the 2D polygon recursively at concave vertices into convex pieces, and
 * fan each piece into triangles. Each piece is stored in mIndex as a run: a vertex count followed
 * by that many original vertex indices. convTriangles expands those runs into index triples.
 * Splitting state lives in each point's wideUseFlag bits, and mIndex is shared, so culc must run
 * before convTriangles.
 */
package jp.cynevex.model.converter;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import jp.cynevex.lib5.util.RefList;

import nethome5.presentation.primitive.GPoint2Df;
import nethome5.util.ToolMath;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 多角形ポリゴンを三角ポリゴンに変換する.
 * culcTryanglesメソッドを使うのが最短。三角ポリゴンの頂点インデックスをshort配列で返す。
 */
public class ToolTesseTryangle {

	/**
	 * Runs of one convex piece each: a count n, then n indices. culc grows the buffer to four
	 * entries per vertex when it is smaller.
	 */
	public short[] mIndex = new short[1024];
	/**
	 * Next free slot in mIndex, which is also the number of entries convTriangles reads.
	 */
	private int mIndexPt = 0;
	private short[] mSrc = new short[256];
	
	/**
	 * Bits in wideUseFlag: COMPLEX marks a concave vertex, DISABLE excludes a vertex as a split
	 * target, and EXCEPTION marks a straight vertex to be dropped.
	 */
	private final static int FLAG_COMPLEX = 0x01;
	private final static int FLAG_DISABLE = 0x02;
	private final static int FLAG_EXCEPTION = 0x04;
	
	private final static int MAX_TRIANGLE = 256;
	
	private final static int MAX_INTERSECTIONTEST = 5;	// この頂点数を超える場合に交差判定を行う
	private final static Vector3d ZERO_VECTOR = new Vector3d(0,0,0);
	
	/**
	 * 三次元頂点配列を三角ポリゴン化した後に頂点インデックス配列をshortで返す.
	 * 
	 * @param src 頂点の3次元座標配列
	 * @param normal 面の法線ベクトル 精度が怪しい時はnullでもいい
	 * @return 三角形ごとの頂点インデックス配列
	 */
	public short[] culcTryangles(final Point3d[] src,final Vector3d normal){
		RefList<GPoint2Df> tmpPoly = null;
		// A null or near-zero normal falls back to deriving the plane from the vertices
		// themselves.
		if ( normal == null || normal.epsilonEquals(ZERO_VECTOR, 0.001f) ) {
			tmpPoly = projection2D(src);
		} else {
			tmpPoly = projection2D(src, normal);
		}
		culc(tmpPoly);

		return convTriangles();
	}
	
	/**
	 * ポリゴン座標を2D変換.
	 * 
	 * @param src 3次元座標配列
	 * @return	2D平面上に射影した面の頂点座標配列
	 */
	public RefList<GPoint2Df> projection2D(final Point3d[] src)
	{
		int vNum = src.length;
		Point3d p0 = src[0];
		Point3d p1 = src[vNum - 1];
		Vector3d a = new Vector3d();
		a.sub(p0, p1);
		Vector3d b = null;
		Vector3d u = new Vector3d();
		
		boolean find = false;
		// a is the previous edge, starting with the closing edge from the last vertex to src[0],
		// and b is the next edge. The first pair whose cross product is not near zero gives the
		// plane normal u.
		for(int i = 1; i < vNum; i++)
		{
			p1 = src[i];
			b = new Vector3d();
			b.sub(p1, p0);
			u.cross(a, b);
			
			//uが0ベクトルでなければ法線として採用
			if(u.epsilonEquals(ZERO_VECTOR,0.001f) == false)
			{
				find = true;
				break;
			}
			a = b;
			p0 = p1;
		}
		
		RefList<GPoint2Df> result = new RefList<GPoint2Df>();
		if(find == false)
		{
			//uがすべての面で0ベクトルならば 
			return result;
		}
		
		//	平面上のxy座標をつくる
		u.normalize();
		// Scaling by 1/|b|² makes x equal to the distance along b divided by |b|. For example,
		// with |b| = 2, a point 2 units along b gets x = 1. iy = u × b also has length 1/|b|, so
		// both axes share one scale.
		b.scale(1/b.lengthSquared());
		
		Vector3d iy = new Vector3d();
		iy.cross(u, b);
		
		//	平面上のxy座標に頂点を射影
		for(Point3d elem : src)
		{
			a = new Vector3d();
			a.sub(elem, p0);
			
			GPoint2Df tmp = new GPoint2Df((float)(a.dot(b)) , (float)(a.dot(iy)));
			result.addElement(tmp);
		}

		//回転方向チェック 2Dポリゴンが逆回りの時にy座標を反転する
		double signedArea = 0;
		
		GPoint2Df p0_;	
		p0_ = result.get(0);
		GPoint2Df p2 = p0_;
		// Shoelace sum, which is twice the signed area in the x/iy basis.
		for(int i = 1; i < vNum; i++)
		{
			GPoint2Df p1_ = result.get(i);
			
			//符号付き面積を求める
			signedArea += ((p2.x * p1_.y) - (p1_.x * p2.y));
			
			p2 = p1_;
		}
		
		signedArea += ((p2.x * p0_.y) - (p2.y * p0_.x));
		
		
		// Flipping y reverses a negative-area winding, so the concavity test sees one orientation.
		// Sums within 0.001 of zero are left unchanged.
		if(signedArea < -1 * 0.001f)
		{
			for(GPoint2Df ele : result)
			{
				ele.y *= -1;
			}
		}
		
		return result;
	}

	
	/**
	 * ポリゴン座標を2D変換.
	 * 
	 * @param src 3次元座標配列
	 * @param normal 面の法線ベクトル
	 * @return	2D平面上に射影した面の頂点座標配列
	 */
	public RefList<GPoint2Df> projection2D(final Point3d[] src ,final Vector3d normal)
	{
		RefList<GPoint2Df> result = new RefList<GPoint2Df>();
		int vNum = src.length;
		
		// Fewer than three vertices cannot form a face, so the list is returned empty and culc
		// writes no runs.
		if(vNum < 3)
		{
			return result;
		}
		
		//	平面上のxy座標をつくる
		Vector3d b = new Vector3d();
		
		Point3d p0_ = src[0];
		Vector3d ix;
		
		Point3d p1_ = src[1];
		ix = new Vector3d();
		ix.sub(p1_, p0_);
		// x uses the same scaling as the other overload. The winding is not checked here, so the
		// orientation follows the direction of the given normal.
		ix.scale(1/ix.lengthSquared());
		
		Vector3d iy = new Vector3d();
		iy.cross(normal, ix);

		
		//	平面上のxy座標に頂点を射影
		for(Point3d elem : src)
		{
			b = new Vector3d();
			b.sub(elem, p0_);
			
			GPoint2Df 回転後 = new GPoint2Df((float)(b.dot(ix)) , (float)(b.dot(iy)));

			result.addElement(回転後);
		}
		
		return result;
	}

	/**
	 * 三角形変換実行後の頂点インデックスを返す.
	 *  
	 * @return 三角ポリゴン座標変換後の頂点インデックス配列
	 */
	public short[] convTriangles() {
		// A run of n indices yields n-2 triangles, so three slots per mIndex entry is an upper
		// bound. The array is trimmed to triPt at the end.
		short[] tri = new short[mIndexPt*3];
		int triPt = 0;
		int i = 0;
		int icount,step;
		for(;i<mIndexPt;){
			icount = mIndex[i++];
			step = i + icount;
			// Fans from the run's first index: the run [4, 0, 1, 2, 3] becomes (0,1,2) and
			// (0,2,3).
			for(int j=i+2;j<step;j++,triPt+=3){
				tri[triPt+0] = mIndex[i];
				tri[triPt+1] = mIndex[j-1];
				tri[triPt+2] = mIndex[j];
			}
			i+=icount;
		}
		//	使用した分だけに短縮
		return ArrayUtils.subarray(tri, 0, triPt);
	}
	
	/**
	 * 2D変換後の座標点から三角ポリゴン変換を行うテセレータです.
	 * @param src	2D平面上に射影した面の頂点座標配列
	 * @return　分割処理を行った場合true
	 */
	public boolean culc(RefList<? extends GPoint2Df> src){
		int icount = 0;
		mIndexPt = 0;
		
		mSrc = new short[src.size()];
		for(int i=0;i<src.size();++i){
			GPoint2Df vertex = src.elementAt(i);
			// Clearing the flags keeps bits from an earlier call on the same points out of the
			// tests.
			vertex.wideUseFlag = 0;
			mSrc[icount++] = (short)i;
			}
		//	分割後の頂点インデックスは最大で頂点数の4倍
		if(mIndex.length < src.size()*4) mIndex = new short[src.size()*4];
		for(int i=0;i<mIndex.length;++i)mIndex[i] = 0;	
		
		if(tessellation(src,mSrc,src.size())) return true;
		return false;
	}

	
	
	/**
	 * 2D変換後の座標点から三角ポリゴン変換を行うテセレータです.
	 * @param vtx	2D平面上に射影した面の頂点座標配列
	 * @param fase	面の頂点インデックス配列
	 * @param length	頂点数
	 * @return　分割処理を行った場合true
	 */
	private boolean tessellation(RefList<? extends GPoint2Df> vtx ,short[] fase ,int length){
		int i,j;
		
		// A piece with fewer than three vertices writes nothing to mIndex.
		if(length < 3) return false;
		if(length == 3){
			mIndex[mIndexPt++] = (short)length;
			for(int q=0;q<length;++q)
				mIndex[mIndexPt++] = fase[q];
			return false;
		}
		
		// checkComplex assigns flags rather than OR-ing them, which clears DISABLE bits left on
		// these vertices by the parent piece's division.
		boolean complex = checkComplex(vtx,fase,length);
		
		//	180°の頂点を抜き取る 
		for(i=0 ; i < length ; ++i) {
			if((vtx.elementAt(fase[i]).wideUseFlag & FLAG_EXCEPTION ) != 0) {
				for(j=i; j < length - 1 ; j++) fase[j] = fase[j+1];
				length--; i--;
			}
		}
		
		if(complex){
			
			division(vtx ,fase ,length);
			
			return true;
		}else{
			//	凸ポリゴンをそのまま変換する.
			mIndex[mIndexPt++] = (short)length;
			for(int q=0;q<length;++q)
				mIndex[mIndexPt++] = fase[q];
			return false;
		}
	}
	/**
	 * 内角数値データからポリゴンの凹凸判定を行います
	 * @param vtx 2D平面上に射影した面の頂点座標配列
	 * @param fase 面リスト
	 * @param length 頂点数
	 * @return 凹の頂点がある場合true
	 */
	private boolean checkComplex(RefList<? extends GPoint2Df> vtx ,short[] fase ,int length) {
		int i;
		GPoint2Df cur,before,next;
		
		//	内角で凹凸判定する
		int count = 0;
		for(i=0 ; i < length ; i++){
			cur = vtx.elementAt(fase[i]);
			before = vtx.elementAt(fase[i-1<0?length-1:i-1]);
			next = vtx.elementAt(fase[i+1>=length?0:i+1]);
			float kaku = (float)ToolMath.getAngle2Lines(next.x , next.y , cur.x , cur.y , before.x , before.y);
			//誤差±1/1000で180°を判定する
			if(Math.abs(kaku - Math.PI) < 0.001f) {
				//180°の場合
				cur.wideUseFlag = FLAG_EXCEPTION;
			} else {
				// An angle above π is treated as a reflex corner.
				if(kaku > Math.PI){
					//180°を超える場合は凹
					cur.wideUseFlag = FLAG_COMPLEX;
					count++;
				} else {
					cur.wideUseFlag = 0;
				}
			}
		}
		return (count==0x0)?false:true;
	}
	/**
	 * 頂点数が4以上の多角形の分割処理
	 * @param vtx 2D平面上に射影した面の頂点座標配列
	 * @param fase 面リスト
	 * @param length 頂点数
	 * 
	 */
	private void division(RefList<? extends GPoint2Df> vtx, short[] fase, int length) {
		int i,j;
		GPoint2Df cur;
		GPoint2Df before;
		GPoint2Df next;
		//	凹の頂点が検索されるまで回す
		for(i=0 ; i < length ; i++) {
			if((vtx.elementAt(fase[i]).wideUseFlag & FLAG_COMPLEX) > 0) break;
		}
		int parentnum = i;
		cur = vtx.elementAt(fase[i]);
		before = vtx.elementAt(fase[parentnum-1<0?length-1:parentnum-1]);
		next = vtx.elementAt(fase[parentnum+1>=length?0:parentnum+1]);
		int target = -1;
		
		// The concave vertex and its two neighbours cannot be targets, because a diagonal to a
		// neighbour would be an existing edge.
		cur.wideUseFlag |= FLAG_DISABLE;
		before.wideUseFlag |= FLAG_DISABLE;
		next.wideUseFlag |= FLAG_DISABLE;
		
		// childangle is the interior angle at the concave vertex. A candidate whose angle from the
		// next edge exceeds it lies outside that wedge.
		double childangle = (float)ToolMath.getAngle2Lines(next.x , next.y , cur.x , cur.y , before.x , before.y);
		for(i = 0 ; i < length ; i++) {
			GPoint2Df vtxModel = vtx.elementAt(fase[i]);

			//除外済みか否か
			if((vtxModel.wideUseFlag & FLAG_DISABLE) == 0){
				double curAngle = (float)ToolMath.getAngle2Lines(next.x , next.y , cur.x , cur.y , vtxModel.x , vtxModel.y);
				if(curAngle > childangle) {
					//凹頂点の内角の外にある頂点は除外する
					vtxModel.wideUseFlag |= FLAG_DISABLE;
				}
			}
		}
		
		//分割線が他の辺と交差する頂点を除外する
		if(length > MAX_INTERSECTIONTEST) {
			for(i = 0 ; i < length ; i++) {
				cur = vtx.elementAt(fase[i]);
				
				if((cur.wideUseFlag & FLAG_DISABLE) == 0){
					for(j = 0 ; j < length; j++) {
						if(intersection(
								vtx.elementAt(fase[parentnum]), cur,
								vtx.elementAt(fase[j]), vtx.elementAt(fase[(j+1)%length])
								)
							){
							cur.wideUseFlag |= FLAG_DISABLE;
							break;
						}
					}
				}
			}
		}
		//内角の二等分線に最も近い頂点を分割先とする
		float kakub = Float.MAX_VALUE;
		for(i = 0 ; i < length ; i++) {
			cur = vtx.elementAt(fase[i]);
			
			if((cur.wideUseFlag & FLAG_DISABLE) == 0){
				double curAngle = (float)ToolMath.getAngle2Lines(next.x , next.y , vtx.elementAt(fase[parentnum]).x , vtx.elementAt(fase[parentnum]).y , cur.x , cur.y);
				
				// va is how far childangle - curAngle lies from half of childangle, and the
				// smallest va wins. For example, childangle 4.0 and curAngle 1.9 give kaku 2.1 and
				// va 0.1.
				float kaku = (float)(childangle-curAngle);
				
				float va = (float)Math.abs((childangle/2) - kaku);
				if(kakub > va){
					kakub = va;
					target = i;
				}
			}
		}
		
		// With no candidate left, this piece writes nothing to mIndex and gets no triangles.
		if(target < 0) return;
		
		//分割した頂点リストで再帰する.
		short[] subse = new short[length];
		int e=parentnum,f=0;
		for(i=0 ; i < length ; i++){
			subse[i] = fase[e++];
			f++;
			if(e-1 == target) break;
			if(e>=length) e=0;
		}
		tessellation(vtx,subse,f);
		// subse can be refilled here because this loop reads only from fase.
		for(i=0,f=0,e=target;i < length ; i++){
			subse[i] = fase[e++];
			f++;
			if(e-1 == parentnum) break;
			if(e>=length) e=0;
		}
		tessellation(vtx,subse,f);
	}

	/**
	 * 
	 * 線分が交差するか否かを確認する.
	 * from,toは既知の線分
	 * cur,neは未知の線分
	 * @param from 線分の始点
	 * @param to 線分の終点
	 * @param cur 未知の線分の始点
	 * @param ne 未知の線分の終点
	 * @return 交差した場合true
	 */
	private boolean intersection(GPoint2Df from , GPoint2Df to , GPoint2Df cur , GPoint2Df ne) {
		// Cross products give the side of the line from-to on which cur and ne lie; a negative
		// product means opposite sides.
		float 式1 = (from.x - to.x)*(cur.y - from.y) + (from.y - to.y)*(from.x - cur.x);
		float 式2 = (from.x - to.x)*(ne.y - from.y) + (from.y - to.y)*(from.x - ne.x);
		
		if(式1 * 式2 < 0){
			//もう一方の線分を基準に同様に判定する
			float 式3 = (cur.x - ne.x)*(from.y - cur.y) + (cur.y - ne.y)*(cur.x - from.x);
			float 式4 = (cur.x - ne.x)*(to.y - cur.y) + (cur.y - ne.y)*(cur.x - to.x);
			
			// Only strict crossings count; touching or collinear segments give zero and return
			// false.
			if(式3 * 式4 < 0){
				return true;
			} 
		}
		return false;
	}
}
